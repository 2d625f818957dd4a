/*
 * Links this process to ApptimizeService through Messengers. bind starts the connection, and
 * onServiceConnected sends REGISTER with the process id. refresh, run once the service
 * acknowledges, marks the client registered and asks for LOCK. Outgoing channel calls become
 * UPDATE messages, and recorded events become CHANGE messages. processResult replays other
 * processes' channel calls on the local registry. Every send goes through sendMessage.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

/** A process's link to ApptimizeService: registers, shares data, takes the leader lock, obeys shutdown. */
class ServiceClient extends ClientBase implements ServiceConnection, ChannelRegistry.Outbound {
    interface Poller { void start(); void stop(); }

    static final String PID_KEY = "pid", KEY = "key", ARGS = "args";

    private final Context context;
    private final ChannelRegistry registry;
    private final WorkerHandler handler;
    private final Messenger messenger;
    private Messenger service;
    Poller poller;
    volatile boolean disabled;
    volatile boolean registered;
    /**
     * The process id doubles as the client id, so the data this process sent can be recognised
     * when it comes back.
     */
    int clientId = Process.myPid();
    volatile Bundle lastData;
    volatile Bundle lastChange;

    ServiceClient(Context context, Looper looper, ChannelRegistry registry, Poller poller) {
        // The application context is kept so the binding is not tied to the lifetime of the
        // context passed in.
        this.context = context.getApplicationContext();
        this.registry = registry;
        this.handler = new WorkerHandler(looper, this);
        // The service replies to this messenger, whose messages land on the worker handler's
        // looper.
        this.messenger = new Messenger(handler);
        this.poller = poller;
    }

    boolean bind() {
        // BIND_AUTO_CREATE starts the service if it is not running. A false result means the bind
        // failed and no connection callback will come.
        return context.bindService(new Intent(context, ApptimizeService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = new Messenger(binder);
        Message m = Message.obtain(null, IncomingHandler.REGISTER);
        m.getData().putInt(PID_KEY, clientId);
        sendMessage(m);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        // After a disconnect, registration has to be done again; the next onServiceConnected sends
        // REGISTER anew.
        registered = false;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void sendMessage(Message m) {
        // Messages sent before the connection, or after disable, are dropped rather than queued.
        if (service == null || disabled) return;
        m.replyTo = messenger;
        // Keeps a sender id the caller already set; otherwise it stamps this process's id, which
        // processResult compares on incoming data.
        if (m.arg1 == 0) m.arg1 = clientId;
        try {
            service.send(m);
        } catch (RemoteException e) {
            // A RemoteException is only logged, and the message is lost.
            Logger.warn(ServiceHandler.TAG, "service unreachable", e);
        }
    }

    /** A channel call for the other processes: the service passes it on and keeps the last one for late clients. */
    @Override
    public void send(String channel, String key, long version, Object[] args) {
        Message m = Message.obtain(null, IncomingHandler.UPDATE);
        m.getData().putString(IncomingHandler.FILTER_KEY, channel);
        m.getData().putString(KEY, key);
        m.getData().putLong(IncomingHandler.VERSION_KEY, version);
        // The array is stored as one Serializable value, so each element must itself be
        // serializable when the bundle crosses processes.
        m.getData().putSerializable(ARGS, args);
        sendMessage(m);
    }

    void unlock() {
        sendMessage(Message.obtain(null, IncomingHandler.UNLOCK));
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs synchronously on the calling thread rather than being posted.
        new MessageHandlerTask(handler, msg).run();
    }

    @Override
    public void recordEvent(String type, long timestampMs) {
        Message m = Message.obtain(null, IncomingHandler.CHANGE);
        m.getData().putString(IncomingHandler.FILTER_KEY, type);
        m.getData().putLong(IncomingHandler.VERSION_KEY, timestampMs);
        sendMessage(m);
    }

    void processMessage(Message msg) {
        // The change notice is only stored; nothing here acts on it.
        lastChange = msg.getData();
    }

    /** Data from the service: a channel call of another process runs here. */
    void processResult(Message msg) {
        Bundle data = msg.getData();
        lastData = data;
        // Data stamped with this process's own id is skipped, so a channel call is not applied
        // locally twice. lastData is still updated first.
        if (msg.arg1 == clientId) return;
        // String.valueOf turns a missing filter into "null", so the lookup always gets a non-null
        // key.
        Channel channel = registry.getChannel(String.valueOf(data.getString(IncomingHandler.FILTER_KEY)));
        if (channel != null) channel.receive(data.getString(KEY), (Object[]) data.getSerializable(ARGS));
    }

    /** The service acknowledged the registration: ask for the leader lock. */
    void refresh() {
        registered = true;
        sendMessage(Message.obtain(null, IncomingHandler.LOCK));
    }
}
