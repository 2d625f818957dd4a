/*
 * A static wrapper that turns core-thread timeout on or off for a ThreadPoolExecutor.
 */
package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

final class ThreadUtils {
    static void allowCoreThreadTimeOut(ThreadPoolExecutor pool, boolean allow) {
        pool.allowCoreThreadTimeOut(allow);
    }
}
