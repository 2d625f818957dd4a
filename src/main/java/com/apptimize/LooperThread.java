/*
 * Starts a dedicated thread that runs an Android message loop and hands its Looper back to the
 * caller. The factory starts the thread and blocks on a one-count latch until run has prepared the
 * loop and stored the Looper, so a thread returned by create already has its Looper set.
 */
package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread {
    private static final String TAG;
    private final CountDownLatch readyLatch;
    private Looper looper;
    private static final String[] strings;

    public Looper getLooper() {
        return this.looper;
    }

    /**
     * Keeps waiting until the latch reaches zero even if interrupted, then restores the interrupt
     * flag so the caller still sees it; run writes the Looper before countDown, so the value is
     * visible once the wait ends.
     */
    private void startAndWait() {
        this.start();
        boolean interrupted = false;
        while (this.readyLatch.getCount() > 0) {
            try {
                this.readyLatch.await();
            } catch (InterruptedException ex) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        Logger.debug(LooperThread.TAG, strings[0] + this.looper);
    }

    @Override
    public void run() {
        // prepare must come before myLooper, and loop blocks this thread until the Looper is quit.
        Looper.prepare();
        this.looper = Looper.myLooper();
        this.readyLatch.countDown();
        Looper.loop();
    }

    public static LooperThread create() {
        final LooperThread looperThread = new LooperThread();
        looperThread.startAndWait();
        return looperThread;
    }

    /**
     * Private so that instances come only from create, which starts the thread and waits for its
     * Looper.
     */
    private LooperThread() {
        super(LooperThread.strings[1]);
        this.readyLatch = new CountDownLatch(1);
    }

    static {
        final String[] encoded = {"", ""};
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each string is XORed with a repeating five-value key
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 48;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        TAG = LooperThread.class.getSimpleName();
    }
}
