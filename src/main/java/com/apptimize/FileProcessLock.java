/*
 * lock takes the in-process lock first, then opens the file and blocks on an exclusive channel
 * lock. release frees these in reverse and always frees the in-process lock last. The raf and
 * fileLock fields are guarded by the in-process lock, so only its holder touches them.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/** A ProcessLock between the app's processes: a file lock, taken by one thread of this process at a time. */
class FileProcessLock implements ProcessLock {
    private final File file;
    private final InProcessLock threads = new InProcessLock();
    private RandomAccessFile raf;
    private FileLock fileLock;

    FileProcessLock(File file) {
        this.file = file;
    }

    @Override
    public void lock() throws IOException {
        // Java file locks are held per process, so a second channel lock from this JVM would throw
        // OverlappingFileLockException; the threads are serialized first.
        threads.lock();
        try {
            raf = new RandomAccessFile(file, "rw");
            fileLock = raf.getChannel().lock();
        } catch (IOException | RuntimeException e) {
            // Undoes everything, including the in-process lock, before rethrowing, so a failed
            // lock leaves nothing held.
            release();
            throw e;
        }
    }

    @Override
    public void unlock() {
        release();
    }

    private void release() {
        try {
            if (fileLock != null) fileLock.release();
            if (raf != null) raf.close();
        } catch (IOException e) {
            Logger.warn(FileProcessLock.class.getSimpleName(), "Releasing the lock failed", e);
        } finally {
            fileLock = null;
            raf = null;
            threads.unlock();
        }
    }
}
