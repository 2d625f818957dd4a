/*
 * Checks visual changes on live views. A config whose "styles" experiment lists changes sets those
 * properties on a started activity's label, and a later config without that experiment restores
 * the properties that can be read. The helpers build that activity, the change list and a polling
 * wait that other test classes reuse. Further tests cover the padding and text-size accessors on
 * their own, a config with an image the library can't load, and the screenshot compressor, which
 * sends a keyframe first and then only the changed region.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * An activity whose only content is a TextView with the id android.R.id.text1, the view every
     * change built by styles targets.
     */
    public static class Screen extends Activity {
        TextView label;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            label = new TextView(this);
            label.setId(android.R.id.text1);
            setContentView(label);
        }
    }

    @After
    public void tearDown() {
        Apptimize.disable();
    }

    /** Starts the library with visual changes on, then an activity. */
    static Screen startWithScreens() {
        ApptimizeOptions options = new ApptimizeOptions();
        options.setVisualChangesEnabled(true);
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", options, null);
        ApptimizeLauncher.start();
        Configs.idle();
        // Robolectric's setup() runs create, start, resume and visible, so the label is attached
        // to a shown activity before it is returned.
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    /** An experiment whose changes set these properties (name, value, ...) on the label. */
    static JSONObject styles(Object... properties) throws JSONException {
        // Arguments are read as name/value pairs, so an odd count throws at the last name. Each
        // change's id is its pair's start index (0, 2, 4, …).
        JSONArray changes = new JSONArray();
        for (int i = 0; i < properties.length; i += 2) {
            changes.put(new JSONObject().put("id", i).put("view", "android:id/text1").put("key", properties[i])
                    .put("value", properties[i + 1]));
        }
        return new JSONObject().put("name", "styles").put("changes", changes);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 × 50 ms, about 10 s, running pending work each time. It returns quietly
        // on timeout, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Configs.idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void aStyleIsAppliedToTheLiveViewOfAStartedActivityAndReadsBack() throws Exception {
        TextView label = startWithScreens().label;
        // The three changes are a 30 px text size, a 12 px left padding and an alpha of 0.5. Only
        // alpha is awaited; the other two are then expected to have landed with it.
        Configs.apply(Configs.config(2, styles("textSize", 30, "paddingLeft", 12, "alpha", 0.5)));
        await(() -> label.getAlpha() == 0.5f);

        assertEquals(30f, label.getTextSize(), 0);
        assertEquals(12, label.getPaddingLeft());
        // The alpha is also read back through the property reader found for the label, not only
        // through the view's own getter.
        PropertyKey alpha = ViewComponent.forView(label).propertyReader.findProperty(label, "alpha");
        assertEquals(0.5, ((Number) alpha.get(label)).doubleValue(), 0);

        // A config without the style: the property whose getter is readable gets its original value back.
        Configs.apply(Configs.config(3, new JSONObject().put("name", "plain")));
        await(() -> label.getAlpha() == 1f);
        assertEquals(1f, label.getAlpha(), 0);
    }

    /** The image can't be had, so the style set waits; the rest of the config is still applied. */
    @Test
    public void aConfigWithAnImageOfAnUnsupportedSchemeIsStillApplied() throws Exception {
        startWithScreens();
        Configs.apply(Configs.config(2, styles("imageUri", "ftp://host/a.png"), Configs.test(11, "color",
                Collections.<AudienceCondition>emptyList(),
                Configs.variant("red", 100, Configs.variable("Variable", "color", "string", "red", null)))));
        await(() -> "red".equals(Apptimize.getStringVariable("color", "blue")));
        assertEquals("red", Apptimize.getStringVariable("color", "blue"));
    }

    @Test
    public void paddingAndTextSizeAccessorsSetTheValuesGiven() throws Exception {
        // A fresh registry holding only the layout and text actions, so the property lookup is
        // tested apart from any runtime.
        ActionRegistry registry = new ActionRegistry();
        LayoutActions.register(registry);
        TextActions.register(registry);
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setPadding(1, 2, 3, 4);

        // Numbers and strings are both accepted: 10.7 is cut to 10, 20 stays 20, "30" is parsed to
        // 30, and the bottom padding, left alone, keeps 4.
        registry.findProperty(view, "paddingLeft").set(view, 10.7);
        registry.findProperty(view, "paddingTop").set(view, 20);
        registry.findProperty(view, "paddingRight").set(view, "30");
        registry.findProperty(view, "textSize").set(view, 18);

        assertEquals(10, view.getPaddingLeft());
        assertEquals(20, view.getPaddingTop());
        assertEquals(30, view.getPaddingRight());
        assertEquals(4, view.getPaddingBottom());
        assertEquals(18f, view.getTextSize(), 0);
        try {
            // A string that is no number throws JSONException and leaves the earlier 18 px in
            // place.
            registry.findProperty(view, "textSize").set(view, "large");
            fail("a value that is no number was taken");
        } catch (JSONException expected) {
            assertEquals(18f, view.getTextSize(), 0);
        }
    }

    @Test
    public void aScreenshotCompressedTwiceGivesAKeyframeThenTheCroppedChangedRegion() {
        // The first compress of this 700 × 350 white bitmap gives a keyframe covering the whole
        // image.
        Bitmap screen = Bitmap.createBitmap(700, 350, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.WHITE);
        ImageCompressor compressor = new ImageCompressor();

        DiffFlags keyframe = compressor.compress(screen, false);
        assertTrue(keyframe.keyframe);
        assertEquals(new Rect(0, 0, 700, 350), keyframe.bounds);

        Bitmap changed = screen.copy(Bitmap.Config.ARGB_8888, true);
        // Blackens x 100–109 and y 50–69, a 10 × 20 block. Its bounds come back as Rect(100, 50,
        // 110, 70), with right and bottom exclusive.
        for (int x = 100; x < 110; x++) {
            for (int y = 50; y < 70; y++) changed.setPixel(x, y, Color.BLACK);
        }
        DiffFlags region = compressor.compressCropped(changed);
        assertFalse(region.keyframe);
        assertEquals(new Rect(100, 50, 110, 70), region.bounds);
        // The JPEG holds only the cropped region, so it decodes to 10 × 20.
        byte[] jpeg = region.imageStream.toByteArray();
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(10, sent.getWidth());
        assertEquals(20, sent.getHeight());

        // Passing the same bitmap again yields null, so an unchanged frame gives nothing to send.
        assertNull("nothing changed since", compressor.compressCropped(changed));
    }
}
