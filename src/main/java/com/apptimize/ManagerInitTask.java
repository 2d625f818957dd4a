package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitTask extends DebugFlags {
    final Context appContext;
    final Context ctx;
    final AtomicReference managerReference;

    ManagerInitTask(Context context, Context appContext, AtomicReference managerReference) {
        this.appContext = context;
        this.ctx = appContext;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        LifecycleManager manager = new LifecycleManager((Application) this.appContext, this.ctx.getClassLoader());
        this.managerReference.set(manager);
    }
}
