package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MessageHandler
{
    static final String logTag = MessageHandler.class.getSimpleName();

    private final StateStore stateStore;
    final Transport transport;
    private final UserRegistry userRegistry;
    private boolean flushing;
    private boolean paused = true;

    final String appKey;
    final String sdkVersion;
    final String sessionId;

    private boolean disabled;
    MessageListener listener;

    private final BoundedQueue<JSONObject> messageQueue = new BoundedQueue<>(10);

    private boolean shutdown = false;
    ClientContext settings;

    private void setFlushing(boolean flag)
    {
        synchronized(this)
        {
            flushing = flag;
        }
    }

    private boolean isFlushing()
    {
        synchronized(this)
        {
            return flushing;
        }
    }
    public MessageHandler(String appKey, String sdkVersion, String sessionId, String baseURL, ClientFactory clientFactory, StateStore stateStore, UserRegistry userRegistry, ClientContext settings, boolean disabled)
    {
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
        this.sessionId = sessionId;
        this.transport = new Transport(baseURL, clientFactory, new TransportCallback(this), settings);
        this.stateStore = stateStore;
        this.userRegistry = userRegistry;
        this.settings = settings;
        this.disabled = disabled;

        stateStore.addListener(new StateListener(this));
    }

    public void addHook(final Hook hook) {
        hook.setHandler(new HookHandler(this));
    }

    public void setListener(MessageListener l)
    {
        listener = l;
    }

    synchronized void setPaused(boolean paused)
    {
        this.paused = paused;
        if (paused) {
            drainTransport();
        } else {
            tryFlush();
        }
    }

    public synchronized void setDisabled(boolean disable)
    {
        if (disabled == disable) return;
        disabled = disable;
        if (disable)
        {
            drainTransport();
        } else
        {
            tryFlush();
        }
    }

    public synchronized void shutdownHandler()
    {
        shutdown = true;
        drainTransport();
    }

    private void drainTransport()
    {
        transport.drain();
    }

    private synchronized void tryFlush()
    {
        if (shutdown) return;
        if (disabled) return;
        if (paused) return;
        transport.flush();
    }

    /**
     * Flushes the transport unless shut down, disabled or paused.
     */
    public synchronized void flushIfEnabled()
    {
        if (shutdown) return;
        if (disabled) return;
        if (paused) return;

        transport.flush();
    }

    public boolean hasPending()
    {
        return transport.hasPending();
    }

    public void handleCommand(JSONObject jsonObject, ClientContext clientContext)
    {
        String command = jsonObject.optString(strings[35]);
        if (command == null)
        {
            Logger.error(logTag, strings[47]);
            transport.handleFailure();
            return;
        }

        if (command.equals(strings[22]))
        {
            stateStore.flushQueue();

            if (listener != null)
            {
                listener.refresh();
            }
        }
        else if (command.equals(strings[34]))
        {
            logMessage(jsonObject);
        }
        else if (command.equals(strings[39]))
        {
            unsupported(jsonObject);
        }
        else if (command.equals(strings[43]))
        {
            resetState();
        }
        else if (command.equals(strings[32])) {
            // Nothing to do.
        } else if (command.equals(strings[30]))
        {
            userRegistry.clear();
        }
        else if (command.equals(strings[41]))
        {
            if (listener != null)
            {
                listener.handleAction(jsonObject);
            }
            else
            {
                Logger.warn(logTag, strings[33]);
            }
        }
        else if (command.equals(strings[44]))
        {
            if (listener != null)
            {
                listener.handleSelection(jsonObject);
            }
            else
            {
                Logger.warn(logTag, strings[23]);
            }
        }
        else if (command.equals(strings[50]))
        {
            if (listener != null)
            {
                listener.handleRequest(jsonObject);
            }
            else
            {
                Logger.warn(logTag, strings[40]);
            }
        }
        else if (command.equals(strings[52]))
        {
            if (listener != null)
            {
                listener.handleQuery(jsonObject);
            }
            else
            {
                Logger.warn(logTag, strings[42]);
            }
        }
        else if (command.equals(strings[45]))
        {
            if (listener != null)
            {
                listener.applyChanges(jsonObject);
                listener.refresh();
            }
            else
            {
                Logger.warn(logTag, strings[26]);
            }
        }
        else if (command.equals(strings[51]))
        {
            try
            {
                Experiment experiment = Experiment.fromJson(jsonObject.getJSONObject(strings[38]), clientContext);
                stateStore.activateExperiment(experiment);
                sendSnapshots(experiment.getSnapshots(), new EvaluationContext(stateStore.getUserId(), stateStore.getAnonymousId(), stateStore.getUserAttributes(), stateStore.getDeviceAttributes(), stateStore.getAppAttributes(), stateStore.getOverrides(), EvaluationMode.DEFAULT, -1));
            } catch (DeclarationException e)
            {
                Logger.exception(logTag, strings[31], e);
            }
            catch (JSONException e)
            {
                Logger.exception(logTag, strings[21], e);
            }
        }
        else if (command.equals(strings[36]))
        {
            sendKeys();
        }
        else if (command.equals(strings[28]))
        {
            setFlushing(true);
            SessionState.onConnected();
            flushQueued();
        }
        else if (command.equals(strings[53]))
        {
            if (listener != null)
            {
                listener.handleEvent(jsonObject);
            }
            else
            {
                Logger.warn(logTag, strings[29]);
            }
        }
        else if (command.equals(strings[37]))
        {
            if (jsonObject.optInt(strings[54]) == 8)
            {
                shutdownHandler();
                String hostInquiry = "";
                if (!strings[25].equals(transport.getBaseUrl()))
                {
                    hostInquiry = strings[48] + transport.getBaseUrl();
                }
                Logger.critical(logTag, strings[49] + hostInquiry + strings[24]);
                return;
            }
            Logger.debug(logTag, strings[27] + jsonObject);

            transport.handleFailure();
        }
        else
        {
            Logger.debug(logTag, strings[46] + jsonObject);
            transport.handleFailure();
        }
    }

    public void queueMessage(JSONObject m)
    {
        if (isFlushing()) {
            sendMessage(m);
        } else {
            messageQueue.add(m);
        }
    }

    public void sendMessage(JSONObject m)
    {
        JSONObject json = new JSONObject();
        try {
            json.put(strings[9], strings[10]);
        json.put(strings[12], m);
        } catch (JSONException e) {
            Logger.error(logTag, strings[11], e);
            return;
        }
        transport.send(json);
    }

    private void flushQueued()
    {
        for (JSONObject m : messageQueue.drain()) {
            sendMessage(m);
        }
    }

    public void logMessage(JSONObject jsonObject)
    {
        try
        {
            String logMessage = jsonObject.getString(strings[61]);
            String logTopic = strings[62];
            Logger.info(logTag, logTopic + logMessage);
        } catch (JSONException e)
        {
            Logger.error(logTag, strings[60], e);
        }
    }

    private void unsupported(JSONObject jsonObject)
    {
        throw new UnsupportedOperationException(strings[55]);
    }

    private void resetState()
    {
        stateStore.flushQueue();
    }

    public void sendTimestamp(long timestamp)
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(strings[3], strings[1]);
            json.put(strings[4], timestamp);
            queueMessage(json);
            Tracer.mark(strings[0]);
        } catch (JSONException e) {
            Logger.error(logTag, strings[2]);
        }
    }

    public void sendTrack(String name)
    {
        try {
            JSONObject json = new JSONObject();
            json.put(strings[19], strings[20]);
            json.put(strings[17], name);
            queueMessage(json);
        } catch (JSONException e) {
            Logger.error(logTag, strings[18]);
        }
    }

    public void sendEvent(String name, EventKind event, Map<String, Object> properties)
    {
        try {
            final JSONObject json = new JSONObject();

            json.put(strings[65], strings[66]);
            json.put(strings[64], name);
            json.put(strings[68], event.getKey());
            json.put(strings[63], new JSONObject(properties));

            sendMessage(json);
        } catch (JSONException e) {
            Logger.error(logTag, strings[67]);
        }
    }

    public void sendVariables()
    {
        try
        {
            final JSONObject json = new JSONObject();
            json.put(strings[5], strings[8]);

            final JSONArray variables = new JSONArray();
            Map registry = VariableRegistry.getRegistry();
            for (final Object o : registry.values())
            {
                final List list = (List) o;
                for (final Object item : list)
                {
                    final ApptimizeVar variable = (ApptimizeVar) item;
                    final String name = VariableAccessor.getKey(variable);
                    final Object value = VariableAccessor.getDefaultValue(variable);
                    variables.put(new VariableEntry(this, variable, name, value));
                }
            }
            json.put(strings[6], variables);
            transport.send(json);
        }
        catch (JSONException e)
        {
            Logger.error(logTag, strings[7]);
        }
    }

    public void sendKeys()
    {
        try
        {
            final JSONObject json = new JSONObject();
            json.put(strings[13], strings[16]);

            final JSONArray names = new JSONArray();
            final Map stored = stateStore.getValues(SettingsMap.createFilter());
            for (final Object next : stored.keySet())
            {
                final String key = (String) next;
                names.put(key);
            }
            json.put(strings[14], names);
            transport.send(json);
        }
        catch (JSONException e)
        {
            Logger.error(logTag, strings[15]);
        }
    }

    public void sendSnapshots(List<Snapshot> snapshots, EvaluationContext evaluationContext)
    {
        try
        {
            final JSONObject json = new JSONObject();
            json.put(strings[57], strings[59]);

            final JSONArray snapshotData = new JSONArray();
            final Iterator it = snapshots.iterator();
            while(it.hasNext())
            {
                final Snapshot snapshot = (Snapshot)it.next();
                final Long id = snapshot.getEntityId();
                if(id == null)
                {
                    continue;
                }
                snapshotData.put(new SnapshotEntry(this, id, snapshot, evaluationContext));
            }

                json.put(strings[56], snapshotData);
                sendMessage(json);
            }
        catch(JSONException e)
        {
            Logger.error(logTag, strings[58]);
        }
    }

    //region Obfuscation

    private static final String[] strings = {
            /* 00 */ decode(""),
            /* 01 */ decode(""),
            /* 02 */ decode(""),
            /* 03 */ decode(""),
            /* 04 */ decode(""),
            /* 05 */ decode(""),
            /* 06 */ decode(""),
            /* 07 */ decode(""),
            /* 08 */ decode(""),
            /* 09 */ decode(""),
            /* 10 */ decode(""),
            /* 11 */ decode(""),
            /* 12 */ decode(""),
            /* 13 */ decode(""),
            /* 14 */ decode(""),
            /* 15 */ decode(""),
            /* 16 */ decode(""),
            /* 17 */ decode(""),
            /* 18 */ decode(""),
            /* 19 */ decode(""),
            /* 20 */ decode(""),
            /* 21 */ decode(""),
            /* 22 */ decode(""),
            /* 23 */ decode(""),
            /* 24 */ decode(""),
            /* 25 */ decode(""),
            /* 26 */ decode(""),
            /* 27 */ decode(""),
            /* 28 */ decode(""),
            /* 29 */ decode(""),
            /* 30 */ decode(""),
            /* 31 */ decode(""),
            /* 32 */ decode(""),
            /* 33 */ decode(""),
            /* 34 */ decode(""),
            /* 35 */ decode(""),
            /* 36 */ decode(""),
            /* 37 */ decode(""),
            /* 38 */ decode(""),
            /* 39 */ decode(""),
            /* 40 */ decode(""),
            /* 41 */ decode(""),
            /* 42 */ decode(""),
            /* 43 */ decode(""),
            /* 44 */ decode(""),
            /* 45 */ decode(""),
            /* 46 */ decode(""),
            /* 47 */ decode(""),
            /* 48 */ decode(""),
            /* 49 */ decode(""),
            /* 50 */ decode(""),
            /* 51 */ decode(""),
            /* 52 */ decode(""),
            /* 53 */ decode(""),
            /* 54 */ decode(""),
            /* 55 */ decode(""),
            /* 56 */ decode(""),
            /* 57 */ decode(""),
            /* 58 */ decode(""),
            /* 59 */ decode(""),
            /* 60 */ decode(""),
            /* 61 */ decode(""),
            /* 62 */ decode(""),
            /* 63 */ decode(""),
            /* 64 */ decode(""),
            /* 65 */ decode(""),
            /* 66 */ decode(""),
            /* 67 */ decode(""),
            /* 68 */ decode(""),
    };

    static String decode(String value)
    {
        final StringBuilder result = new StringBuilder();
        final char[] chars = value.toCharArray();

        for (int i = 0, max = chars.length; i < max; i++) {
            final char ch = chars[i];
            result.append((char)(ch ^ KEYS[i % KEYS.length]));
        }

        return result.toString();
    }

    public static int debugLevel;

    static final char[] KEYS = new char[] {'h', '\r', 'x', 'w', '\u000e'};
    //endregion
}
