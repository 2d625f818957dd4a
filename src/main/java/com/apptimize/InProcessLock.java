package com.apptimize;

import java.util.concurrent.locks.ReentrantLock;

/** A ProcessLock between the threads of this process. */
class InProcessLock implements ProcessLock {
    /**
     * Reentrant: the holding thread may lock again, and each lock call needs its own unlock.
     */
    private final ReentrantLock lock = new ReentrantLock();

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }
}
