/*
 * Acts as the hub of a cross-process message service. Clients register their pid and reply
 * Messenger, and the handler forwards data updates, change notices and shutdown to them. It
 * records which pids sent data for each filter, caches the last update per key to replay to later
 * registrants, and lets one pid at a time hold a lock. Incoming messages run on a looper thread
 * created on first getMessenger call. Before each broadcast, clients whose process ActivityManager
 * no longer lists are dropped.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ServiceHandler extends ServiceBase {
    final static String TAG = ServiceHandler.class.getSimpleName();

    private final ChannelRegistry registry;
    private final Context context;
    private final int pid;
    private final EventDispatcher dispatcher;
    private LooperThread looperThread;

    /**
     * clientPids and clientMessengers are kept in step by registration and by pruneDeadProcesses.
     */
    private Set<Integer> clientPids = new HashSet<Integer>();
    private Map<Integer, Messenger> clientMessengers = new HashMap<Integer, Messenger>();
    /**
     * Holds the last update bundle per key, where the key is one data field concatenated with the
     * filter name. Each entry is replayed to every new registrant.
     */
    private Map<String, Bundle> lastData = new HashMap<String, Bundle>();
    private Messenger serviceMessenger = null;

    private boolean stopped = false;


    /**
     * Holds the pids that sent data for each filter since that filter's last broadcastChange.
     */
    private Map<String, Set<Integer>> keyClients = new HashMap<String, Set<Integer>>();
    /**
     * Zero means no process holds the lock.
     */
    private int leaderPid = 0;

    private final static String[] strings;


    static{
        final String[] named = {
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        for (int index = 0; index < named.length; index++)
        {
            named[index] = decode(named[index]);
        }
        strings = named;
    }

    // XOR-decodes an entry of the obfuscated string table with a repeating five-value key
    private static String decode(final String chunk)
    {
        final char[] buffer = chunk.toCharArray();
        for (int index = 0; index < buffer.length; index++)
        {
            switch (index % 5)
            {
                case 0: buffer[index] ^= 83; break;
                case 1: buffer[index] ^= 87; break;
                case 2: buffer[index] ^= 19; break;
                case 3: buffer[index] ^= 17; break;
                default: buffer[index] ^= 37; break;
            }
        }
        return new String(buffer).intern();
    }

    public ServiceHandler(ChannelRegistry registry, Context context, EventDispatcher dispatcher)
    {
        this.registry = registry;
        this.context = context;
        this.dispatcher = dispatcher;

        pid = android.os.Process.myPid();
    }

    @Override
    public Messenger getMessenger()
    {
        // The looper thread and messenger are created once, and later calls return the same
        // messenger.
        if(serviceMessenger == null) 
        { 
            looperThread = LooperThread.create();
            serviceMessenger = new Messenger(new IncomingHandler(this, looperThread.getLooper()));
        }

        return serviceMessenger;
    }


    /**
     * Get-or-create, so callers can add to or clear the returned set directly.
     */
    private Set<Integer> clientsFor(String key)
    {
        if (!keyClients.containsKey(key))
        {
            keyClients.put(key, new HashSet<Integer>());
        }
        return keyClients.get(key);
    }

    /**
     * Makes up to three attempts, sending a fresh copy each time so the caller can reuse its
     * message for other recipients. Only a DeadObjectException on API 15 or later is retried,
     * after a 30 ms pause. Any other RemoteException is logged and not retried, and after three
     * dead-object failures the send is dropped silently.
     */
    private void sendSafely(Messenger m, Message message)
    {
        boolean doLoop = true;
        for(int tries = 0; doLoop && tries < 3; tries++)
        { 
            doLoop=false;
            try
            {
                m.send(Message.obtain(message));
            }
            catch (RemoteException re)
            { 
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && DeadObjectException.class.isAssignableFrom(re.getClass())) 
                { 
                    // retry after a short pause
                    doLoop = true;
                    try 
                    { 
                        Thread.sleep(30);
                    }
                    catch (InterruptedException e) 
                    {  
                        if(ChannelRegistry.guard != 0) Logger.logException(TAG, strings[0], re);
                    } 
                }
                else
                { 
                    Logger.logException(TAG, strings[0], re); 
                }
            }
            if(ChannelRegistry.guard != 0) break;
        }
    }

    public void handleRegister(Message message)
    {

        // Registering the same pid again replaces its reply Messenger.
        int clientPid = message.getData().getInt(strings[9]);
        clientPids.add(clientPid);
        clientMessengers.put(clientPid, message.replyTo);

        Message m = Message.obtain();
        m.what = 4;
        // what 4 acknowledges the registration.
        sendSafely(message.replyTo, m);

        // After shutdown a registrant receives the acknowledgement, then the stop code 5, and no
        // cached data.
        if(stopped)
        {
            m = Message.obtain();
            m.what = 5;
            sendSafely(message.replyTo, m);
            if(ChannelRegistry.guard == 0) return;
        }
        
        // Every cached update is replayed with code 2, the same code live updates use.
        for (Map.Entry<String, Bundle> e : lastData.entrySet())
        {

            m = Message.obtain();
            m.what = 2;
            m.setData(e.getValue());

            sendSafely(message.replyTo, m);
            if(ChannelRegistry.guard != 0) break;
        }

    }



    @Override
    public void handleData(Message message)
    {

        Bundle data = message.getData();
        String filterName = data.getString(strings[3]);
        String key = data.getString(strings[7]);
        long originalVersion = data.getLong(strings[5]);
        Object[] arguments = (Object[]) data.getSerializable(strings[6]);

        Channel channel = registry.getChannel(filterName);

        int sourcePid = data.getInt(strings[8]);


        // The sender is recorded for the filter before the check, so a lone sender makes the set
        // size exactly 1.
        clientsFor(filterName).add(sourcePid);

        // A sync is started only when another process is the sole sender and its version differs
        // from the local one. For example, a sender at version 7 against a local 9 adds this pid
        // and dispatches a SyncTask.
        if(sourcePid != pid)
        {
            long eventVersion = channel.versionOf(key, arguments);
            if (clientsFor(filterName).size() == 1 && originalVersion != eventVersion)
            {
                clientsFor(filterName).add(pid);
                Logger.log(TAG, String.format(strings[4], key, filterName, Arrays.toString(arguments), originalVersion, eventVersion));
                dispatcher.dispatch(EventType2.SYNC, new SyncTask(this, filterName, key, arguments, originalVersion, eventVersion));
            }
        }

        // The channel's store is committed whether or not a sync was started.
        channel.getStore().commit();
    }

    @Override
    public void broadcastUpdate(Message message)
    {
        // The copy gets code 2, leaving the incoming message unchanged, and goes to every live
        // client, including the sender.
        Message forward = Message.obtain(message);
        forward.what = 2;

        pruneDeadProcesses();

        for (Map.Entry<Integer, Messenger> e : clientMessengers.entrySet()) 
        {
            sendSafely(e.getValue(), forward);
            if(ChannelRegistry.guard != 0) break;
        }

        Bundle data = message.getData();
        String filterName = data.getString(strings[11]);
        // For a field value "a" and filter "f" the cache key is "af", and a later update with the
        // same key overwrites it.
        String key = data.getString(strings[10]) + filterName;
        lastData.put(key, data);
    }

    final void handleLock(Message msg)
    { 

        Message reply = Message.obtain();
        reply.what = 3;

        reply.arg1 = 0;

        // The lock is granted when it is free or already held by the same pid, so repeat requests
        // succeed. For example, with no holder pid 123 gets arg1 1, and pid 456 then gets arg1 0.
        if (leaderPid == msg.arg1 || leaderPid == 0)
        { 
            leaderPid = msg.arg1;
            reply.arg1 = 1;

        }

        sendSafely(msg.replyTo, reply);
    }

    final void handleUnlock(Message msg)
    {
        // Only the current holder can release the lock, and requests from any other pid are
        // ignored.
        if (leaderPid == msg.arg1)
        {
            leaderPid = 0;
        }
    }

    final void shutdown()
    {
        // Runs once; after that, registrants learn of the stop through handleRegister instead.
        if (!stopped)
        {
            stopped = true;

            Message m = Message.obtain();
            m.what = 5;

            for (Map.Entry<Integer, Messenger> e : clientMessengers.entrySet()) 
            {
                sendSafely(e.getValue(), m);
                if(ChannelRegistry.guard != 0) break;
            }
        }
    }

    private void pruneDeadProcesses()
    {

        ActivityManager am = (ActivityManager) context.getSystemService(strings[1]);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

        // getRunningAppProcesses can return null, and pruning is then skipped entirely.
        if (procInfos == null)
        {
            Logger.log(TAG, strings[2]);
            return;
        }

        Set<Integer> liveProcesses = new HashSet<Integer>();

        for (ActivityManager.RunningAppProcessInfo e : procInfos)
        {
            liveProcesses.add(e.pid);
            if(ChannelRegistry.guard != 0) break;
        }

        Iterator<Integer> iterator = clientPids.iterator();
        while (iterator.hasNext()) 
        {
            Integer pid = iterator.next();
            if (!liveProcesses.contains(pid))
            {
                // Removing the pid from both collections keeps them in step, so no Messenger
                // remains for a process that has gone.
                iterator.remove();
                clientMessengers.remove(pid);
            }
            if(ChannelRegistry.guard != 0) break;
        }

    }

    /**
     * True only when pid is the one and only recorded sender for the filter.
     */
    private boolean isSoleClient(int pid, String filterName)
    {
        return clientsFor(filterName).size() == 1 && clientsFor(filterName).contains(pid);
    }

    @Override
    public void broadcastChange(String filter, long version)
    {

        pruneDeadProcesses();

        Bundle data = new Bundle();
        data.putString(strings[13], filter);
        data.putLong(strings[12], version);

        Message m = Message.obtain();
        m.what = 1; 
        m.setData(data);

        for (Map.Entry<Integer, Messenger> e : clientMessengers.entrySet())
        {
            // The change is not sent to this process, or to a client that was the sole sender for
            // the filter.
            if (!e.getKey().equals(pid) && !isSoleClient(e.getKey(), filter) || ChannelRegistry.guard != 0) 
            {
                sendSafely(e.getValue(), m);
            }
            if(ChannelRegistry.guard != 0) break;
        }

        // Clearing the senders means the next round of handleData counts from empty.
        clientsFor(filter).clear();
    }
}
