package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigPathTest {
    @After
    public void tearDown() {
        Apptimize.disable();
    }

    @Test
    public void aHandedInConfigEndsInAnEnrollment() throws Exception {
        ApptimizeCore3 runtime = Configs.start();
        Configs.apply(Configs.config(2, Configs.test(11, "color", Collections.<AudienceCondition>emptyList(),
                Configs.variant("red", 100, Configs.variable("Variable", "color", "string", "red", null)))));

        Variable color = runtime.getStore().getVariable("color");
        assertEquals("red", color.getValue());
    }
}
