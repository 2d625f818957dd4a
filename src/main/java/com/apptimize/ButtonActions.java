/*
 * Registers button-related view actions, which it leaves to CheckBoxBinder.
 */
package com.apptimize;

class ButtonActions {
    static void register(ActionRegistry registry) {
        CheckBoxBinder.bindCheckBox(registry);
    }
}
