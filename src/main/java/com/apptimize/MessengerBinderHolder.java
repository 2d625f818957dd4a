package com.apptimize;

import android.os.IBinder;

class MessengerBinderHolder extends NamedSupplier<IBinder>
{
    final ApptimizeService service;

    MessengerBinderHolder(ApptimizeService svc) { this.service = svc; }

    @Override
    public IBinder get()
    {
        return service.messenger.getBinder();
    }
}
