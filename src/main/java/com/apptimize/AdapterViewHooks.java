/*
 * Installs reflection hooks on Android adapter-backed widgets and keeps observers grouped by
 * adapter. The constructor registers an AdapterHook on the adapter-taking public method of each
 * supported widget class. It then registers a ListPositionHook on position methods of ListView,
 * GridView and Gallery, passing this instance to every hook. registerListener attaches an
 * AdapterObserver to whatever adapter a view holds at the time of the call.
 */
package com.apptimize;

import android.os.Build;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class is responsible for hooking all supported AdapterView derivatives.
 */
public class AdapterViewHooks {
    static final String TAG = AdapterViewHooks.class.getSimpleName();

    /**
     * Weak keys let an adapter and its observer list drop out once the adapter is otherwise
     * unreachable.
     */
    private final Map<Adapter, List<AdapterObserver>> listenersByAdapter = new WeakHashMap<Adapter, List<AdapterObserver>>();
    Config session;
    ComponentFactory settings;
    private ClientContext diagnostics;
    /**
     * Filled by the static initializer and indexed directly below, both as method names and as log
     * messages.
     */
    private static final String[] STRINGS;

    // strings are kept obfuscated and decoded when the class is loaded
    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        int[] key = { 92, 6, 4, 35, 19 };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                // Each character is XORed with the key entry at its position modulo the key
                // length, so position 7 uses key[2].
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    public AdapterViewHooks(ComponentFactory settings, ClientContext diagnostics) {
        this.settings = settings;
        // The config reference is read once here and is not re-read later in this class.
        this.session = settings.getConfig();

        this.diagnostics = diagnostics;

        // The WidgetClasses targets are hooked only on API level 11 and above, while the ListView,
        // GridView and AbsSpinner hooks run on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hookAdapterMethod(WidgetClasses.listAdapterView, ListAdapter.class);
        }
            hookAdapterMethod(ListView.class, ListAdapter.class);
            hookAdapterMethod(GridView.class, ListAdapter.class);
            hookAdapterMethod(AbsSpinner.class, SpinnerAdapter.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hookAdapterMethod(WidgetClasses.adapterView, Adapter.class);
        }
        hookListViews();
    }

    private void hookListViews() {
        // All lookups share one try block, so the first missing method skips every registration
        // after it, while the hooks before it stay installed.
        try {
            // getDeclaredMethod finds only methods declared by that exact class, of any
            // visibility, and not inherited ones.
            Hooks.addListener(ListView.class.getDeclaredMethod(STRINGS[6], int.class, int.class),
                    new ListPositionHook(this));
            Hooks.addListener(ListView.class.getDeclaredMethod(STRINGS[1], int.class, int.class),
                    new ListPositionHook(this));
            Hooks.addListener(ListView.class.getDeclaredMethod(STRINGS[0], int.class, int.class),
                    new ListPositionHook(this));
            Hooks.addListener(ListView.class.getDeclaredMethod(STRINGS[2], int.class, int.class),
                    new ListPositionHook(this));
            Hooks.addListener(GridView.class.getDeclaredMethod(STRINGS[3], int.class, int.class),
                    new ListPositionHook(this));
            Hooks.addListener(GridView.class.getDeclaredMethod(STRINGS[4], int.class, int.class),
                    new ListPositionHook(this));
            Hooks.addListener(GridView.class.getDeclaredMethod(STRINGS[7], int.class, int.class),
                    new ListPositionHook(this));
            Hooks.addListener(Gallery.class.getDeclaredMethod(STRINGS[5]),
                    new ListPositionHook(this));
            Hooks.addListener(Gallery.class.getDeclaredMethod(STRINGS[9]),
                    new ListPositionHook(this));
        } catch (NoSuchMethodException e) {
            // A failed lookup is sent to the error reporter as HOOK_FAILED and is also logged.
            diagnostics.getErrorReporter().report(EventType2.HOOK_FAILED, e);
            Logger.error(TAG, STRINGS[8], e);
        }
    }

    /**
     * getMethod also finds inherited public methods. A missing method is only logged, so the
     * constructor goes on to the next class.
     */
    public <T extends Adapter> void hookAdapterMethod(
            Class<? extends AdapterView<T>> targetClass, Class<T> listenerType) {
        try {
            Hooks.addListener(targetClass.getMethod(STRINGS[11], listenerType), new AdapterHook(this));
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, STRINGS[10], e);
        }
    }

    /**
     * Observers attach to the adapter rather than the view, so views sharing one adapter share its
     * list. Synchronized because the map and its lists have no locking of their own.
     */
    public synchronized void registerListener(AdapterView view, AdapterObserver listener) {
        Adapter adapter = view.getAdapter();
        // With no adapter the listener is not kept, so it is not attached if an adapter is set
        // later.
        if (adapter == null) {
            // no adapter set; nothing we can do
            return;
        }
        List<AdapterObserver> listeners = listenersByAdapter.get(adapter);
        if (listeners == null) {
            listeners = new ArrayList<AdapterObserver>();
            listenersByAdapter.put(adapter, listeners);
        }
        // Duplicates are not filtered, so adding the same observer twice stores it twice.
        listeners.add(listener);
    }
}
