package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The link to the dashboard stand-in. The endpoint property is read under the hidden key "", so the stand-in's address
 * goes in at MessageHandler's baseURL argument (Apptimize.dashboardUrl). Every message key is "" too: each message
 * arrives as {"": payload}.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardLinkTest {
    private DashboardStandIn dashboard;

    @Before
    public void setUp() throws Exception {
        dashboard = new DashboardStandIn();
        Apptimize.dashboardUrl = dashboard.url();
    }

    @After
    public void tearDown() {
        Apptimize.disable();
        // Disable first so the link stops before its address is cleared and the server goes away.
        // The address is static, so it is reset to keep the next test from reaching a stopped
        // server.
        Apptimize.dashboardUrl = null;
        dashboard.stop();
    }

    private String received() {
        return dashboard.received().toString();
    }

    @Test
    public void theLinkSendsTheScreenDescriptionVariablesAndKeys() throws Exception {
        ApptimizeVar.createString("linkGreeting", "hello");
        ScreensTest.startWithScreens();
        Apptimize.runtime.applyUpdate(AttributeType.CUSTOM, "plan", "gold");
        Configs.apply(Configs.config(2));
        // The three messages arrive separately and in any order, so the wait holds until all three
        // have been seen.
        ScreensTest.await(() -> received().contains("linkGreeting") && received().contains("plan")
                && received().contains("\"screen\""));

        JSONObject report = null;
        JSONArray variables = null;
        String keys = null;
        // Messages are sorted by content, not by arrival order. One that is never received leaves
        // its variable null, and the checks below then fail with a NullPointerException.
        for (Object message : dashboard.received()) {
            Object payload = ((JSONObject) message).get("");
            if (payload instanceof JSONObject && "screen".equals(((JSONObject) payload).optString("type"))) {
                report = (JSONObject) payload;
            } else if (payload.toString().contains("linkGreeting")) {
                variables = (JSONArray) payload;
            } else if (payload.toString().contains("plan")) {
                keys = payload.toString();
            }
        }
        assertEquals(ScreensTest.Screen.class.getName(), report.getString("activity"));
        String description = report.getJSONArray("sources").toString();
        // The JSON text escapes "/" as "\/", so the id is matched in its escaped form.
        assertTrue(description, description.contains("android:id\\/text1") && description.contains("\"textSize\""));
        String value = null;
        for (int i = 0; i < variables.length(); i++) {
            JSONObject v = variables.getJSONObject(i);
            if (v.getString("name").equals("linkGreeting")) value = v.getString("value");
        }
        assertEquals("hello", value);
        assertTrue(keys, keys.contains("plan"));
    }

    @Test
    public void dashboardCommandsReachHandleCommandAndDoWhatTheySay() throws Exception {
        TextView label = ScreensTest.startWithScreens().label;
        Configs.apply(Configs.config(2, ScreensTest.styles("textSize", 30)));
        ScreensTest.await(() -> label.getTextSize() == 30f);

        // refresh: the command name is read under the hidden key, so every command the dashboard sends refreshes.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
        // Nothing restores the size on its own: after idling, the manual 10 px still holds until
        // the refresh command brings back 30.
        Configs.idle();
        assertEquals(10f, label.getTextSize(), 0);
        dashboard.send(new JSONObject().put("command", "refresh"));
        ScreensTest.await(() -> label.getTextSize() == 30f);
        assertEquals(30f, label.getTextSize(), 0);

        // A command carrying the hidden key with a name is unknown: the link backs off to a 2 s poll.
        dashboard.send(new JSONObject().put("", "unknown"));
        // First wait for one exchange after the command, then two more. The gap checked is between
        // the exchange at index polls and the one before it.
        int polls = dashboard.awaitExchanges(dashboard.exchanges() + 1, 10000);
        dashboard.awaitExchanges(polls + 2, 10000);
        List<Long> times = dashboard.exchangeTimes();
        assertTrue(times.toString(), times.get(polls) - times.get(polls - 1) >= 2000);

        // activate (hidden name): entered at what StateStore.activateExperiment calls; the dashboard's config applies.
        Apptimize.runtime.getStore().activateExperiment(Configs.config(3, ScreensTest.styles("textSize", 44)));
        ScreensTest.await(() -> label.getTextSize() == 44f);
        assertEquals(44f, label.getTextSize(), 0);

        // error 8 (hidden name): entered at shutdownHandler(); the link stops and sends nothing more.
        Apptimize.runtime.getChangeNotifier().shutdownHandler();
        polls = dashboard.exchanges();
        Apptimize.runtime.applyUpdate(AttributeType.CUSTOM, "afterShutdown", true);
        Apptimize.runtime.getChangeNotifier().flushIfEnabled();
        // The wait of 2.5 s is longer than the 2 s poll, so a link still running would show two
        // more exchanges. At most one already under way is allowed.
        assertTrue(dashboard.awaitExchanges(polls + 2, 2500) <= polls + 1);
        assertFalse(received().contains("afterShutdown"));
    }
}
