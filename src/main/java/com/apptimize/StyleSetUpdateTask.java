/*
 * Applies the listener host's snapshot to the tracker's config, but only when the image cache
 * reports that snapshot as cached; otherwise it logs an info message and stops. When
 * applyImmediately is set, it then queues a ListenerNotifyTask3 on the tracker's executor, so
 * Sources receive the updated config afterwards.
 */
package com.apptimize;

class StyleSetUpdateTask extends DebugSettings
{

    StyleSetUpdateTask(ScreenTracker tracker, boolean applyImmediately)
    {
        super();
        this.tracker = tracker;
        this.applyImmediately = applyImmediately;
    }

    @Override
    public void run()
    {
        if (!tracker.imageCache.isCached(tracker.listenerHost.snapshot()))
        {
            Logger.info(ScreenTracker.simpleName, validationFailedMessage);
            return;
        }
        tracker.config.apply(tracker.listenerHost.snapshot());
        // The notify task is queued only after apply has returned, so it reads the config already
        // updated by this run.
        if (applyImmediately)
        {
            tracker.executor.execute(new ListenerNotifyTask3(this));
        }
    }

    final ScreenTracker tracker;
    final boolean applyImmediately;
    private static final String validationFailedMessage;

    /**
     * Sets validationFailedMessage at class load; this while loop tests the length first, so it
     * needs no separate guard.
     */
    static 
    {
        // decodes the obfuscated string constant
        char chars[] = "".toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length)
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 118;
                break;

            case 1:
                key = 54;
                break;

            case 2:
                key = 45;
                break;

            case 3:
                key = 22;
                break;

            default:
                key = 16;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        }
        validationFailedMessage = (new String(chars)).intern();
    }
}
