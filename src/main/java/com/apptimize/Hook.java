/*
 * Something that is given a HookHandler to report through.
 */
package com.apptimize;

interface Hook {
    void setHandler(HookHandler handler);
}
