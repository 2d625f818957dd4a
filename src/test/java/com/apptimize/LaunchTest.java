/*
 * Starts the library the way an app does, with setup followed by ApptimizeLauncher.start. One test
 * checks that, once the main looper is idled, a runtime exists and the experiments-processed
 * listener has fired. The other expects a setup property outside the allowed set to end in
 * ConfigurationException.
 */
package com.apptimize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @After
    public void tearDown() {
        Apptimize.disable();
    }

    @Test
    public void launchBringsUpARuntimeWhoseFirstRefreshFinished() {
        AtomicInteger processed = new AtomicInteger();
        Apptimize.OnExperimentsProcessedListener listener = processed::incrementAndGet;
        Apptimize.addOnExperimentsProcessedListener(listener);
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, null);
        ApptimizeLauncher.start();
        // The listener is counted only after the main looper's queued work has run.
        shadowOf(Looper.getMainLooper()).idle();
        Apptimize.removeOnExperimentsProcessedListener(listener);

        assertNotNull(Apptimize.runtime);
        assertTrue(processed.get() >= 1);
    }

    @Test(expected = ConfigurationException.class)
    public void aPropertyOutsideTheAllowedSetIsRefused() {
        Properties properties = new Properties();
        // The key "endpoint" is expected to fall outside the allowed property set.
        properties.setProperty("endpoint", "http://localhost");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, properties);
        ApptimizeLauncher.start();
    }
}
