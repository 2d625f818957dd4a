package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

/** The library's directory of record files: a record is a file's time and text. */
final class FileStore {
    private static final String TAG = FileStore.class.getSimpleName();

    static File getDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "apptimize");
        // The result of mkdirs is ignored. If it fails, reads just find no file.
        dir.mkdirs();
        return dir;
    }

    static File getFile(Context context, String name) {
        return new File(getDirectory(context), name);
    }

    /** Reads and removes the record of that name; null when there is none. */
    static TimedLabel loadRecord(Context context, ClientContext clientContext, String name) {
        TimedLabel record = read(getFile(context, name), clientContext);
        // The file is deleted only after a read succeeds. A failed read leaves the file in place.
        if (record != null) getFile(context, name).delete();
        return record;
    }

    /** Reads the record of that name and keeps it; null when there is none. */
    static TimedLabel loadSecondaryRecord(Context context, ClientContext clientContext, String name) {
        return read(getFile(context, name), clientContext);
    }

    private static TimedLabel read(File file, ClientContext clientContext) {
        // A missing file, or a directory, gives null without a report.
        if (!file.isFile()) return null;
        try (InputStream in = Files.newInputStream(file.toPath())) {
            // The record's time is the file's last-modified time, and its text is trimmed.
            return new TimedLabel(new Date(file.lastModified()),
                    new String(CryptoUtils.readAll(in), StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            Logger.error(TAG, "Record " + file.getName() + " could not be read", e);
            // The error is reported and then treated like a missing record.
            clientContext.getErrorReporter().report(EventType2.STATE_ERROR, e);
            return null;
        }
    }
}
