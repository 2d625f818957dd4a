/*
 * Supplies the IBinder of the service's messenger, read at every get call rather than at
 * construction.
 */
package com.apptimize;

import android.os.IBinder;

class MessengerBinderHolder extends NamedSupplier<IBinder>
{
    final ApptimizeService service;

    MessengerBinderHolder(ApptimizeService service) { this.service = service; }

    @Override
    public IBinder get()
    {
        return service.messenger.getBinder();
    }
}
