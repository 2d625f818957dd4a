/*
 * Coordinates screen tracking. The constructor builds an ActionRegistry, a ComponentFactory
 * crawler tied to it, and a Reporter; it registers the action modules and subscribes listeners to
 * lifecycle, message, image-cache and experiment sources. Three SourceCache instances, for
 * activities, fragments and other objects, lazily create a Source and an AttributeMap path list
 * for each element. Most work runs as tasks on the Config executor, and the getOrCreate and path
 * methods call checkThread first. Server configuration goes from applyServerConfig through
 * ImageCache.load into a StyleUpdateTask, and layout changes lead to Reporter.scheduleReport.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTracker {

    /**
     * Logger tag used in applyServerConfig.
     */
    static final String simpleName;

    /**
     * Entries 0, 1 and 5 prefix the path keys for activities, fragments and views; entries 2 and 3
     * are field names read from server config; entry 4 is a log message.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        strings = decoded;
        simpleName = ScreenTracker.class.getSimpleName();
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Same five-position mask cycle as the other decoders, with its own masks.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 80;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    private ActionRegistry actionRegistry;

    /**
     * Resource-based modules receive the image cache's Resources. Because ActionRegistry replaces
     * an entry with the same class and name, a later module here overrides an earlier one.
     */
    private static void initializeModules(ActionRegistry actionRegistry, final ImageCache imageCache) {
        Resources resources = imageCache.getResources();
        ResourceActions.register(actionRegistry, resources);
        ResourceImageActions.register(actionRegistry, resources, imageCache);
        ViewActions.register(actionRegistry);

        LayoutActions.register(actionRegistry);
        TextActions.register(actionRegistry);
        BackgroundActions.register(actionRegistry);
        VisibilityActions.register(actionRegistry);
        ListActions.register(actionRegistry);

        ScrollActions.register(actionRegistry);
        ButtonActions.register(actionRegistry);

        ImageActions.register(actionRegistry);
        ImageCacheActions.register(actionRegistry, imageCache);
    }

    public ScreenTracker(ClassLoader clsLoader, LifecycleManager lifecycle, MessageHandler messageHandler, ClientContext configContext, ExperimentManager listenerHost, Config executor, ImageCache imageCache, boolean checkVisibility) {
        int currentFlag = flag;
        this.executor = executor;
        this.imageCache = imageCache;
        this.listenerHost = listenerHost;
        dispatcher = new EventDispatcher();
        dispatcher.setListener(new DispatcherListener(this, null));
        actionRegistry = new ActionRegistry();
        crawlerListener = new CrawlerListener(this);
        viewCrawler = new ComponentFactory(clsLoader, actionRegistry, executor, crawlerListener, configContext);
        this.checkVisibility = checkVisibility;
        // Must come before initializeModules so hooks installed during module registration find a
        // crawler instead of only logging a warning.
        actionRegistry.setCrawler(viewCrawler);

        initializeModules(actionRegistry, imageCache);

        // The reporter is built before imageCache.setListener below, which hands it over as the
        // listener.
        reporter = new Reporter(this, messageHandler, configContext.getSettings(), executor);

        // The lifecycle manager may be null, in which case no lifecycle events reach this tracker.
        if (lifecycle != null) {
            lifecycle.addListener(new ScreenLifecycleListener(this, null));
        }

        if (messageHandler != null) {
            messageHandler.setListener(new MessageDispatcher(this));
        }

        imageCache.setListener(reporter);

        // A refresh is posted right away only when a test config already exists; otherwise the
        // experiment listener added next handles later changes.
        if (listenerHost.getTestConfig() != null) {
            postRefresh(false);
        }

        listenerHost.addListener(new ScreenExperimentListener(this, null));

        // Hook listeners are attached only when Hooks reports itself active.
        if (Hooks.isActive()) {
            if (lifecycle != null) {
                lifecycle.addListener(new HookLifecycleListener(this, null));
            }
            viewCrawler.getHookEvents().addListener(new HookListener(this, null));
        }
        if (currentFlag != 0) {
            ToggleState.flipped = !ToggleState.flipped;
        }
    }

    /**
     * Used both as a task queue and as the guard that checks the calling thread and activity and
     * tracks the current activity.
     */
    final Config executor;

    SourceCache<FragmentRef> fragmentCache = new SourceCache(false);

    ImageCache imageCache;

    /**
     * Passed to every Source creation and used to issue request ids in applyServerConfig.
     */
    StateResult config = StateResult.initial();

    /**
     * When false, every activity counts as trackable.
     */
    final boolean checkVisibility;

    /**
     * Weak keys let entries vanish once the key object is no longer reachable; values come from
     * isTrackable.
     */
    final Map<Object, Boolean> visibleMap = new WeakHashMap<Object, Boolean>();

    final ComponentFactory viewCrawler;
    final ExperimentManager listenerHost;
    final Reporter reporter;
    private EventDispatcher dispatcher;

    private final CrawlerListener crawlerListener;

    private final SourceCache<Activity> activityCache = new SourceCache(true);

    final SourceCache<Object> objectCache = new SourceCache(true);

    void postRefresh(boolean force) {
        executor.post(new StyleSetUpdateTask(this, force));
    }

    /**
     * Returns an empty array for an untrackable activity. Otherwise the activity's Source JSON
     * comes first, then fragment sources from the whole fragment cache, not filtered to this
     * activity.
     */
    public JSONArray describeActivities(Activity activity) {
        int currentFlag = flag;
        executor.checkActivity(activity);
        executor.checkThread();

        JSONArray result = new JSONArray();
        if (isTrackable(activity)) {
            result.put(getOrCreateActivityInfo(activity).toJson());

            for (Source fragmentInfo : fragmentCache.getSources()) {
                result.put(fragmentInfo.toJson());
                if (currentFlag != 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Cached per activity, so later config changes do not rebuild the Source;
     * attachLayoutListeners updates it instead.
     */
    final Source getOrCreateActivityInfo(Activity activity) {
        executor.checkActivity(activity);
        executor.checkThread();

        Source info = activityCache.getSource(activity);
        if (info != null) {
            return info;
        }
        info = Source.forActivity(activity, config, viewCrawler);

        activityCache.putSource(activity, info);

        return info;
    }

    Source getOrCreateFragmentInfo(Activity activity, FragmentRef fragment, View rootView) {
        executor.checkThread();

        Source info = fragmentCache.getSource(fragment);
        if (info != null) {
            return info;
        }

        info = Source.forFragment(fragment, activity, rootView, config, viewCrawler);

        fragmentCache.putSource(fragment, info);

        return info;
    }

    /**
     * Cached by object alone, so a later call with a different rootView or index returns the first
     * Source unchanged.
     */
    Source getOrCreateViewInfo(Object object, View rootView, Integer index) {
        executor.checkThread();

        Source info = objectCache.getSource(object);
        if (info != null) {
            return info;
        }

        info = Source.forObject(object, rootView, index, config, viewCrawler);

        objectCache.putSource(object, info);

        return info;
    }

    final List<AttributeMap> getActivityPaths(Activity activity) {
        executor.checkActivity(activity);
        executor.checkThread();

        List<AttributeMap> paths = activityCache.getPaths(activity);
        if (paths != null) {
            return paths;
        }

        // The key combines a prefix with the activity class and no enclosing class.
        final AttributeMap key = PathKeys.create(strings[0], activity.getClass(), null);
        paths = new ActivityPathList(this, key);

        activityCache.putPaths(activity, paths);

        return paths;
    }

    List<AttributeMap> getFragmentPaths(Activity activity, FragmentRef fragment) {
        executor.checkThread();

        List<AttributeMap> paths = fragmentCache.getPaths(fragment);
        if (paths != null) {
            return paths;
        }

        // The activity class is part of the key, so the same fragment class under two activities
        // gets distinct keys.
        final AttributeMap key = PathKeys.create(strings[1], fragment.getFragment().getClass(), activity.getClass());
        paths = new RootComponentList(this, key);

        fragmentCache.putPaths(fragment, paths);

        return paths;
    }

    List<AttributeMap> getViewPaths(Object object, Integer index) {
        executor.checkThread();

        List<AttributeMap> paths = objectCache.getPaths(object);
        if (paths != null) {
            return paths;
        }

        // The index is part of the key, telling apart same-class objects at different positions.
        final AttributeMap key = PathKeys.createIndexed(strings[5], object.getClass(), null, index);
        paths = new ViewPathList(this, key);

        objectCache.putPaths(object, paths);

        return paths;
    }

    public List<Object> listFragmentObjects() {
        int currentFlag = flag;
        List<Object> objects = new ArrayList<Object>();
        for (FragmentRef fragment : fragmentCache.getKeys()) {
            objects.add(fragment.getFragment());
            if (currentFlag != 0) {
                break;
            }
        }
        return objects;
    }

    /**
     * Order is activities, then fragments, then other objects.
     */
    final List<Source> getAllInfos() {
        List<Source> infos = new ArrayList<Source>();
        infos.addAll(activityCache.getSources());
        infos.addAll(fragmentCache.getSources());
        infos.addAll(objectCache.getSources());
        return infos;
    }

    /**
     * Pending tasks are cancelled first so stale updates cannot run after the forced refresh.
     */
    final void refreshAll() {
        executor.cancelAll();
        postRefresh(true);
    }

    final void scheduleSnapshot() {
        executor.execute(new StyleApplyTask(this));
    }

    /**
     * The identifier is set even when parsing the experiments fails. A missing or malformed
     * experiments array is logged and no image load starts, but a report is still scheduled.
     */
    void applyServerConfig(Activity activity, JSONObject current) {
        executor.checkActivity(activity);
        executor.checkThread();

        reporter.setIdentifier(current.optString(strings[3]));

        try {
            final List<Experiment> experiments = Experiment.fromJson(current.getJSONArray(strings[2]));
            // Taken before loading, so the completion task carries the id of this request.
            final Integer requestId = config.nextRequestId();
            imageCache.load(experiments, new StyleUpdateTask(this, requestId, experiments));
        } catch (JSONException e) {
            Logger.error(simpleName, strings[4], e);
        }

        reporter.scheduleReport();
    }

    void applyOptions(JSONObject options) {
        reporter.applyOptions(options);
    }

    /**
     * Each call adds new listener instances, so calling it twice for the same root view registers
     * them twice.
     */
    void attachLayoutListeners(final Source activityInfo, final View rootView) {
        executor.checkThread();

        final ViewTreeObserver observer = rootView.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(new LayoutListener(this));
            observer.addOnScrollChangedListener(new ScrollListener(this));
        }
        if (activityInfo != null) {
            activityInfo.update(config);
        }

        reporter.scheduleReport();
    }

    final void notifyLayoutChanged() {
        reporter.scheduleReport();
    }

    /**
     * The current activity is set before the resume task is queued, so the task sees it.
     */
    final void onActivityResumed(Activity activity) {
        executor.setCurrentActivity(activity);
        executor.execute(new ActivityResumeTask(this));
    }

    /**
     * Does nothing when no path list was created for the activity.
     */
    void releaseActivityPaths(Activity activity) {
        List<AttributeMap> paths = activityCache.getPaths(activity);
        if (paths != null) {
            listenerHost.detachPaths(paths);
        }
    }

    final void onActivityStopped(Activity activity) {
        executor.clearCurrentActivity(activity);
    }

    /**
     * Records whether the activity is trackable under the given object.
     */
    private void putVisibility(Object object, Activity activity) {
        visibleMap.put(object, isTrackable(activity));
    }

    /**
     * Disposes of the object's paths, unlike the release methods, which detach them.
     */
    private void disposeViewPaths(Object object) {
        List<AttributeMap> paths = objectCache.getPaths(object);
        if (paths != null) {
            listenerHost.disposePaths(paths);
        }
    }

    final void scheduleViewUpdate(Object object, View rootView, Integer index) {
        executor.execute(new ViewUpdateTask(this, object, rootView, index));
    }

    private void releaseViewPaths(Object object) {
        List<AttributeMap> paths = objectCache.getPaths(object);
        if (paths != null) {
            listenerHost.detachPaths(paths);
        }
    }

    private void scheduleFragmentUpdate(FragmentRef fragment, View rootView) {
        executor.execute(new FragmentUpdateTask(this, fragment, rootView));
    }

    /**
     * Paths are detached right away, and the rest of the release runs later as a task.
     */
    private void releaseFragmentPaths(FragmentRef fragment) {
        List<AttributeMap> paths = fragmentCache.getPaths(fragment);
        if (paths != null) {
            listenerHost.detachPaths(paths);
        }

        executor.execute(new FragmentReleaseTask(this, fragment));
    }

    /**
     * With checkVisibility off this is always true; otherwise the activity must be explicitly
     * enabled.
     */
    private boolean isTrackable(Activity activity) {
        return !checkVisibility || DeviceUtils.isExplicitlyEnabled(activity);
    }

    public static int flag;
}
