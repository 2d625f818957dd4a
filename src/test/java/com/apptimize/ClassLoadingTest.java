/*
 * Loads and initialises each compiled class of the package under Robolectric, collecting each
 * failure's class name and throwable so that one run reports them all.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {
    @Test
    public void everyClassLoadsAndInitialises() {
        File[] files = new File("target/classes/com/apptimize").listFiles((dir, name) -> name.endsWith(".class"));
        // listFiles gives null for a missing directory, and fewer than 400 class files fails the
        // test.
        assertTrue(files != null && files.length > 400);
        List<String> failures = new ArrayList<>();
        for (File file : files) {
            String name = "com.apptimize." + file.getName().replace(".class", "");
            try {
                Class.forName(name, true, getClass().getClassLoader());
            } catch (Throwable t) {
                failures.add(name + ": " + t);
            }
        }
        // Comparing with an empty list puts every failure into the assertion message.
        assertEquals(new ArrayList<String>(), failures);
    }
}
