/*
 * Shared base for hooks that act on an Activity: onInvoke checks that the call's target is an
 * Activity and passes it to the subclass's onActivity, or logs a warning naming the target and
 * returns. Subclasses supply only onActivity.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

abstract class BaseActivityHandler extends MethodHook
{

    BaseActivityHandler()
    {
    }

    /**
     * Called only with a non-null Activity, since onInvoke filters out every other target first.
     */
    protected abstract void onActivity(Activity activity);

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        if (!(target instanceof Activity))
        {
            Logger.warn(LifecycleHooks.tag, String.format(warningFormat, new Object[] {
                target
            }));
            return;
        } else
        {
            onActivity((Activity)target);
            return;
        }
    }

    private static final String warningFormat;

    /**
     * Prepares warningFormat once per class load, XOR-ing each character with a position-based key
     * before interning.
     */
    static 
    {
        // decodes the obfuscated string constant
        char chars[] = "".toCharArray();
        int length = chars.length;
        int index = 0;
        if (length > 0) do
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 81;
                break;

            case 1:
                key = 57;
                break;

            case 2:
                key = 94;
                break;

            case 3:
                key = 111;
                break;

            default:
                key = 21;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        }
        while (index < length);
        warningFormat = (new String(chars)).intern();
    }
}
