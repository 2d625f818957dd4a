/*
 * Interface pairing an enabled flag with a hook that takes a reflected Method.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface HookToggle
{
    boolean setEnabled(boolean flag);

    boolean isEnabled();

    void hook(Method method, int time, boolean debugger);
}
