/*
 * Hosts the cross-process sync service: the first onCreate in a process builds one shared
 * ServiceHandler with its channel registry and event dispatcher, and each service instance hands
 * clients that handler's messenger.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/** The service that holds the sync Messenger which the app's processes bind to. */
public class ApptimizeService extends Service {
    static ServiceHandler handler;
    Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The class lock stops two concurrent creations from each building a handler, since
        // handler is static and shared.
        synchronized (ApptimizeService.class) {
            if (handler == null) {
                EventDispatcher dispatcher = new EventDispatcher();
                handler = new ServiceHandler(new ChannelRegistry(dispatcher), getApplicationContext(), dispatcher);
            }
        }
        messenger = handler.getMessenger();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MessengerBinderHolder(this).get();
    }
}
