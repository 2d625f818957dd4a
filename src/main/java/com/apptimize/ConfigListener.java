/*
 * A callback interface whose one method receives an SdkConfig.
 */
package com.apptimize;

interface ConfigListener {
    void onConfig(SdkConfig config);
}
