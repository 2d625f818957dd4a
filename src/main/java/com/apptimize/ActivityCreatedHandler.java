/*
 * Reacts to a hooked method call: when the call's target is an Activity it hands it to the
 * LifecycleHooks created dispatch, otherwise it logs a warning naming the target and stops. The
 * warning text is built once in the static initializer, before any call can use it.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

class ActivityCreatedHandler extends MethodHook
{

    ActivityCreatedHandler(LifecycleHooks lifecycleHooks)
    {
        super();
        hooks = lifecycleHooks;
    }

    @Override
    public void onInvoke(Method method, Object target, Object args[])
    {
        // The instanceof test is also false for a null target, so such a call only produces the
        // warning.
        if (!(target instanceof Activity))
        {
            Logger.warn(LifecycleHooks.tag, String.format(warningFormat, new Object[] {
                target
            }));
            return;
        } else
        {
            hooks.dispatchCreated((Activity)target);
            return;
        }
    }

    final LifecycleHooks hooks;
    private static final String warningFormat;

    /**
     * Builds warningFormat once at class load by XOR-ing each character with one of five keys
     * chosen by its position modulo 5, then interning the result.
     */
    static 
    {
        // decodes the obfuscated string constant
        char chars[] = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // The length check is needed because a do-while runs its body once before testing its
        // condition.
        if (length > 0) do
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 15;
                break;

            case 1:
                key = 31;
                break;

            case 2:
                key = 93;
                break;

            case 3:
                key = 123;
                break;

            default:
                key = 79;
                break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        }
        while (index < length);
        warningFormat = (new String(chars)).intern();
    }
}
