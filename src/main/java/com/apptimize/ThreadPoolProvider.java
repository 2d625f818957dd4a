/*
 * Builds a new thread pool on each get(). Core and maximum size are both one more than the
 * processor count, and the unbounded queue makes extra tasks wait instead of adding threads.
 */
package com.apptimize;

import android.os.Build;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPoolProvider
        extends NamedSupplier<ThreadPoolExecutor> {
    @Override
    public ThreadPoolExecutor get() {
        final int size = Runtime.getRuntime().availableProcessors() + 1;
        final ThreadPoolExecutor threadPool =
                new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS,
                                       new LinkedBlockingQueue<Runnable>());
        // Above FROYO, idle core threads also end after the 60-second keep-alive.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            ThreadUtils.allowCoreThreadTimeOut(threadPool, true);
        }
        return threadPool;
    }
}
