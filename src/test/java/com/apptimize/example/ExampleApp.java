package com.apptimize.example;

import android.app.Activity;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeLauncher;
import com.apptimize.ApptimizeOptions;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: an app's part and no more, run in Robolectric. It hands over its context and key, starts the library,
 * shows an activity and prints what the runtime reports. Run: mvn -B -ntp -q test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    public static void main(String[] args) {
        // The exit status is 0 only when the test passed, so scripts can check it.
        System.exit(JUnitCore.runClasses(ExampleApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "example-app-key", new ApptimizeOptions(), new Properties());
        ApptimizeLauncher.start();
        // setup() drives the activity through create, start and resume, so the library sees an
        // activity in the foreground.
        Robolectric.buildActivity(Activity.class).setup();

        System.out.println("session id: " + Apptimize.getCustomerUserId());
        System.out.println("device id:  " + Apptimize.getDeviceId());
        System.out.println("test infos: " + Apptimize.getTestInfo());
        // Stops the runtime before the test ends.
        Apptimize.disable();
    }
}
