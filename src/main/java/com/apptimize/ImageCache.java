/*
 * Resolves the image URIs named by experiment key/value changes, loads the ones not yet held in
 * memory, and runs a callback when a load round ends. load and interceptAction pass experiments to
 * resolveUris, which resets the shared ListenerState and runs each change whose key has a handler.
 * fetchUris then bumps a generation counter, marks uncached URIs as pending and sends each one by
 * scheme to the listener or to the ImageLoader. Results come back through onImageResponse or
 * onBitmapLoaded, which store a BitmapDrawable and clear the pending entry. finishGeneration posts
 * a BatchFlushTask and flushes the disk cache once the current generation has nothing pending, so
 * setListener must be called before load for listener-scheme URIs to be requested at all.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCache
        implements Interceptor, SyncLock
{
    static final String TAG;

    // keys that get a decoder in every instance
    private static final Set<String> validKeys;

    /**
     * Receives a BatchFlushTask each time a generation finishes with nothing pending.
     */
    private final Config taskRunner;
    /**
     * Touched on every stored bitmap, given the raw bytes of every image response, and flushed
     * when a generation completes.
     */
    final MemoryCache diskCache;
    final ClientContext settings;
    final ImageLoader loader;

    private final Context context;
    ImageListener listener;

    /**
     * In-memory table of loaded images; a URI found here is skipped by fetchUris and counts as
     * present in isCached.
     */
    Map<URI, Drawable> drawables = new HashMap<URI, Drawable>();

    /**
     * Reverse lookup from drawable to URI with weak keys, so an entry drops out once its drawable
     * is no longer reachable elsewhere.
     */
    Map<Drawable, URI> uris = new WeakHashMap<Drawable, URI>();

    /**
     * URIs of the current generation still awaited; cleared at the start of each fetch, and the
     * round finishes only when this is empty.
     */
    private Set<URI> pendingUris = new HashSet<URI>();
    /**
     * Generation that requested each listener-scheme URI; onImageResponse only logs responses
     * whose URI is missing here.
     */
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();
    /**
     * Delivery callbacks keyed by generation; every fetchUris clears it, so only the newest
     * round's callback is kept.
     */
    Map<Integer, List<DebugSettings>> callbacks = new ConcurrentHashMap<Integer, List<DebugSettings>>();

    /**
     * Incremented by every fetchUris, so a late load carrying an older id cannot finish the newer
     * round.
     */
    private int generation = 0;

    // contains key-type dispatch table for this instance
    private Map<String, Converter<?, ?>> handlers;

    // collects the URIs found by the decoders
    private ListenerState state;

    Channel fetcher;
    Channel decoder;

    public static int instanceCount = 0;
    private static final String[] strings;

    static {
        strings = decode(new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", ""
        });
        TAG = ImageCache.class.getSimpleName();
        validKeys = Collections.unmodifiableSet(new ValidKeySet());
    }

    /**
     * Each character is XORed with one of five keys picked by its position modulo 5, and the
     * result is interned; applying the same XOR again restores the input.
     */
    private static String[] decode(String[] encoded)
    {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 23;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 115;
                        break;
                    default:
                        key = 27;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    public ImageCache(Context context, Config taskRunner, ExecutorService executor, ResourceProvider resources, ClientContext settings)
    {
        diskCache = new MemoryCache(this, null);
        // Keeps the application context rather than the passed one, so the cache does not hold a
        // shorter-lived context alive.
        this.context = context.getApplicationContext();
        this.taskRunner = taskRunner;
        this.settings = settings;

        // create fetcher
        try {
            // If either method lookup throws, the error goes to Logger.fatal and the channels not
            // yet built stay null; a failure on the first line also skips the second.
            fetcher = new CacheWriter(this).register(strings[4], ImageCache.class.getDeclaredMethod("", String.class)).build(settings.getMessageBus());
            decoder = new CacheWriter(this).register(strings[6], ImageCache.class.getDeclaredMethod("", String.class)).build(settings.getMessageBus());
        } catch (NoSuchMethodException e) {
            Logger.fatal(TAG, strings[5], e);
        }

        // initialize bitmap caches
        loader = new ImageLoader(new UseResultWriter(this, null), context, executor, resources, diskCache);

        // Created before the handler loop because every converter is built around this one shared
        // state.
        state = new ListenerState(this, null);

        handlers = new HashMap<String, Converter<?, ?>>();

        // create a decoder for each key
        for (String key : validKeys)
            handlers.put(key, Converters.create(state));
    }

    public Resources getResources() { return context.getResources(); }

    public void setListener(final ImageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onDestroy()
    {
    }

    /**
     * predicate over sentinel key values
     */
    public static boolean isValidKey(String key) { return validKeys.contains(key); }

    // channel handler: touches the URI in the memory cache
    private void touchUri(String uriString)
    {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.error(TAG, strings[19], e);
        }

        if (uri != null)
            diskCache.touch(uri);
    }

    // channel handler: fetches a single URI
    private void prefetchUri(String uriString)
    {
        // Flushes the message bus before fetching; the fetch starts a new generation, which drops
        // the callbacks of any round still in progress.
        settings.getMessageBus().flush();

        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.error(TAG, strings[20], e);
        }

        if (uri != null) {
            final List<URI> single = new LinkedList<URI>();
            single.add(uri);
            fetchUris(single, new NoOpTask2(this));
        }
    }

    @SuppressWarnings({"unchecked"})
    private static <S, T> void dispatch(Converter<S, T> converter, Object rawValue)
            throws JSONException, ConversionException
    {
        // A value of the wrong type throws a JSONException carrying the value, which resolveUris
        // catches and which ends its walk.
        if (converter.getSourceType().isInstance(rawValue)) {
            // dispatch
            S source = converter.getSourceType().cast(rawValue);
            converter.decode(source);
            return;
        }

        throw new JSONException(strings[22] + rawValue);
    }

    /**
     * convert raw context into internal representation
     */
    private synchronized List<URI> resolveUris(List<Experiment> params) {
        // decode experiment params
        final List<Change> changes = Experiment.collectChanges(params);

        // reset state evaluator
        state.reset();

        // walk changes
        try {
            for (Change change : changes)
            {
                if (!(change instanceof KeyValueChange))
                    continue;

                KeyValueChange keyValue = (KeyValueChange) change;

                // dispatch handler for this key
                if (handlers.containsKey(keyValue.getKey()))
                    dispatch(handlers.get(keyValue.getKey()), keyValue.getValue());
            }
        } catch (JSONException err) {
            Logger.error(TAG, strings[23], err);
        } catch (ConversionException e) {
            Logger.error(TAG, strings[24], e);
        }

        return state.getUris();
    }

    public void load(List<Experiment> params, DebugSettings deliver)
    {
        // An empty list runs the callback at once, without starting a new generation.
        final List<URI> uris = resolveUris(params);

        // special case zero uris to done
        if (uris.isEmpty()) {
            deliver.run();
            return;
        }

        // load the images
        fetchUris(uris, deliver);
    }

    /**
     * Fetch resource URIs if not already in memory
     */
    private synchronized void fetchUris(List<URI> uris, DebugSettings deliver)
    {
        generation++;
        pendingUris.clear();
        callbacks.clear();

        // make sure each request is loaded
        for (URI uri : uris)
        {
            // check in-memory cache
            if (drawables.containsKey(uri))
                continue;

            Logger.verbose(TAG, strings[16] + uri);
            pendingUris.add(uri);

            String scheme = uri.getScheme();

            if (scheme.equals(strings[15])) {
                // requested through the listener, if one is set
                if (listener != null) {
                    // The generation is recorded so the later response can be matched to its
                    // round.
                    requestIds.put(uri, generation);
                    listener.requestImage(uri);
                } else {
                    // Without a listener the URI cannot be requested, so it is dropped and the
                    // round can end without it.
                    pendingUris.remove(uri);
                }
            } else if (scheme.equals(strings[18]) || scheme.equals(strings[14])) {
                // load through the image loader
                loader.load(uri, generation);
            } else if (scheme.equals(strings[13])) {
                // nothing to fetch for this scheme
                pendingUris.remove(uri);
            } else {
                // unsupported scheme
                Logger.warn(TAG, strings[17] + uri);
                pendingUris.remove(uri);
            }
        }

        // register the callback for this generation
        callbacks.put(generation, new ArrayList<DebugSettings>());
        callbacks.get(generation).add(deliver);

        finishGeneration(generation);
    }

    /**
     * Example: if generation 3 has started and a load tagged 2 arrives, its bitmap is still
     * stored, but this returns early and the round is not finished.
     */
    private synchronized void finishGeneration(int loadGeneration) {
        // check to see if another load is in progress
        // if so, then we need to catch the next callback
        if (loadGeneration != generation)
            return;

        // check when we're done, so we can flush the disk cache
        if (pendingUris.isEmpty()) {
            taskRunner.post(new BatchFlushTask(this, loadGeneration));

            diskCache.flush();
        }
    }

    /**
     * Stores the image whatever its generation and updates both lookup tables, so a stale result
     * still fills the memory cache.
     */
    private synchronized void storeBitmap(URI uri, Bitmap image)
    {
        final BitmapDrawable wrapped = new BitmapDrawable(context.getResources(), image);

        // touch on memory cache
        diskCache.touch(uri);

        // store in table
        drawables.put(uri, wrapped);
        uris.put(wrapped, uri);

        // remove from pending list
        pendingUris.remove(uri);
    }

    final synchronized void onBitmapLoaded(URI uri, Bitmap image, int loadId)
    {
        Logger.debug(TAG, strings[21] + uri);
        storeBitmap(uri, image);

        // catch finishing generation
        finishGeneration(loadId);
    }

    private byte[] decodeDataUri(final String data)
            throws IOException
    {
        if (!data.startsWith(strings[3]))
            throw new IOException(strings[1] + data);

        // strip only up to offset
        final int offset = strings[2].length();
        // android.util.Base64 reports malformed input with IllegalArgumentException, not
        // IOException.
        return android.util.Base64.decode(data.substring(offset), android.util.Base64.DEFAULT);
    }

    /**
     * Reads the data URI and the source URI from the response, decodes the bitmap, and stores the
     * raw bytes before checking requestIds, so bytes are kept even for URIs this cache never
     * requested.
     */
    public void onImageResponse(final JSONObject response)
    {
        try
        {
            final String rawData = response.getString(strings[11]);
            final byte[] rawBytes = decodeDataUri(rawData);

            final Bitmap image = BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length);

            // figure out which pending image we're talking about
            final URI uri = new URI(response.getString(strings[8]));

            diskCache.store(uri, rawBytes);

            if (requestIds.containsKey(uri)) {
                onBitmapLoaded(uri, image, requestIds.get(uri));
            } else {
                Logger.debug(TAG, strings[9] + uri);
            }
        }
        catch (JSONException e) {
            Logger.exception(TAG, strings[7], e);
        }
        catch (IOException e) {
            Logger.exception(TAG, strings[10], e);
        }
        catch (URISyntaxException e) {
            Logger.exception(TAG, strings[12], e);
        }
    }

    @Override
    public void interceptAction(Config2 config, DebugSettings next)
    {
        load(config.getExperiments(), next);
    }

    /**
     * Fetches nothing: takes bitmaps the loader already holds, stops at the first missing one so
     * later URIs are not stored, and always runs the callback.
     */
    @Override
    public void interceptPassthrough(Config2 config, DebugSettings deliver)
    {
        for (URI uri : resolveUris(config.getExperiments())) {
            final Bitmap image = loader.getBitmap(uri);

            // stop at the first image that is not available
            if (image == null) {
                Logger.warn(TAG, String.format(strings[0], uri));
                break;
            }

            // store bitmap
            storeBitmap(uri, image);
        }

        deliver.run();
    }

    public ImageRequest newRequest()
    {
        return new ImageCacheRequest(this, null);
    }

    public long size() { return 0L; }

    /**
     * Returns true when the experiments resolve to no URIs at all.
     */
    public synchronized boolean isCached(List<Experiment> params)
    {
        for (URI uri : resolveUris(params)) {
            if (!drawables.containsKey(uri))
                return false;
        }

        return true;
    }
}
