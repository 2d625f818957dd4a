/*
 * Builds a LifecycleManager from the application context and the loader context's class loader. It
 * then publishes the manager through an AtomicReference, so the thread that submitted the task can
 * read it.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitTask extends DebugFlags {
    final Context appContext;
    final Context loaderContext;
    final AtomicReference managerReference;

    ManagerInitTask(Context appContext, Context loaderContext, AtomicReference managerReference) {
        this.appContext = appContext;
        this.loaderContext = loaderContext;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        // The cast requires appContext to be an Application. Any other Context throws
        // ClassCastException here, and the reference is never set.
        LifecycleManager manager = new LifecycleManager((Application) this.appContext, this.loaderContext.getClassLoader());
        this.managerReference.set(manager);
    }
}
