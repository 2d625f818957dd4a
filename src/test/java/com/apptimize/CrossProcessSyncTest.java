/*
 * Runs ApptimizeService and its clients inside one Robolectric JVM. A launch in an app with a
 * second process joins the service, and the service's shutdown disables the library. The lock,
 * seen through the Poller's start and stop events, goes to one client at a time. Channel calls are
 * broadcast to another client and replayed to a late one. Clients other than the launched one are
 * built by hand with their own id, channel registry and recording Poller, and settle drives the
 * main looper until a condition holds.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric runs every "process" in one JVM with pid 0, so each client gets its own clientId (what Process.myPid()
 * gives it). The service reads every Bundle key under the hidden name "": every client registers as pid 0.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossProcessSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Poller calls of the hand-built clients, as id plus start or stop, in the order they
     * came.
     */
    private final List<String> events = new ArrayList<>();

    /** A channel owner: what a call from another process runs. */
    static class Note {
        final List<String> got = new ArrayList<>();

        void put(String value) {
            got.add(value);
        }
    }

    @Before
    public void setUp() {
        // handler is static and set once the service runs, so it is cleared before and after each
        // test to keep an earlier service out of view.
        ApptimizeService.handler = null;
        // Robolectric binds the declared service for real: it creates ApptimizeService and hands over its binder.
        System.setProperty("robolectric.bindRealServices", "true");
        // Registers the service component so that a client's bind resolves to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(app, ApptimizeService.class));
    }

    @After
    public void tearDown() {
        Apptimize.disable();
        System.clearProperty("robolectric.bindRealServices");
        ApptimizeService.handler = null;
    }

    @Test
    public void launchInAMultiProcessAppJoinsTheServiceAndItsShutdownDisablesTheLibrary() {
        ServiceClient client = launchMultiProcess();
        settle(() -> client.registered);
        assertTrue(client.registered);

        // The shutdown reaches the client, which disables the library, so runtime becomes null.
        ApptimizeService.handler.shutdown();
        settle(() -> client.disabled);
        assertNull(Apptimize.runtime);

        // A client that binds after the shutdown is disabled as well.
        ServiceClient late = client(5, new ChannelRegistry(new EventDispatcher()));
        settle(() -> late.disabled);
        assertTrue(late.disabled);
    }

    @Test
    public void theLockGoesToOneClientAtATimeAndIsFreedWhenTheHolderDisables() {
        ServiceClient holder = launchMultiProcess();
        // Gives the launched client the id 1, distinct from the other client's 2.
        holder.clientId = 1;
        settle(() -> holder.registered);
        ServiceClient other = client(2, new ChannelRegistry(new EventDispatcher()));
        settle(() -> events.size() == 1);
        // Client 2's poller is stopped at once because the holder keeps the lock.
        assertEquals("[2 stop]", events.toString());

        // A refresh while the holder is still running stops client 2 again.
        other.refresh();
        settle(() -> events.size() == 2);
        // Disabling the holder frees the lock, so the next refresh starts client 2's poller.
        Apptimize.disable();
        other.refresh();
        settle(() -> events.size() == 3);
        assertEquals("[2 stop, 2 stop, 2 start]", events.toString());
    }

    /** The service prunes dead pids through getSystemService(""): the host answers that name with the ActivityManager. */
    @Test
    public void dataIsBroadcastToTheOtherClientAndReplayedToALateOne() throws Exception {
        Shadow.<ShadowContextImpl>extract(app.getBaseContext()).setSystemService("",
                app.getSystemService(Context.ACTIVITY_SERVICE));
        ChannelRegistry senderChannels = new ChannelRegistry(new EventDispatcher());
        // The sending side: put calls on this channel go out through the client that client sets
        // as senderChannels' outbound.
        Channel sender = new CacheWriter(new Note()).register("put", Note.class.getDeclaredMethod("put", String.class))
                .build(senderChannels);
        ServiceClient first = client(11, senderChannels);
        settle(() -> first.registered);
        Note other = new Note();
        ServiceClient second = client(12, channelsOf(other));
        settle(() -> second.registered);

        sender.call("put", "v1");
        // The call reaches the second client's Note.
        settle(() -> other.got.size() == 1);
        assertEquals("[v1]", other.got.toString());

        Note late = new Note();
        client(13, channelsOf(late));
        // The late client receives v1 when it registers, without any new call.
        settle(() -> late.got.size() == 1);
        assertEquals("[v1]", late.got.toString());

        // All clients are pid 0 to the service: it keeps the last one's messenger only.
        sender.call("put", "v2");
        settle(() -> late.got.size() == 2);
        // So v2 reaches only the late client, and the second client's Note stays at v1.
        assertEquals("[v1, v2]", late.got.toString());
        assertEquals("[v1]", other.got.toString());
    }

    /**
     * Declares an activity in a :remote process so that setup sees a multi-process app and sets
     * Apptimize.sync to a ServiceClient.
     */
    private ServiceClient launchMultiProcess() {
        ActivityInfo remote = new ActivityInfo();
        remote.packageName = app.getPackageName();
        remote.name = "com.example.RemoteActivity";
        remote.processName = app.getPackageName() + ":remote";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(remote);
        Apptimize.setup(app, "app-key", null, null);
        ApptimizeLauncher.start();
        return (ServiceClient) Apptimize.sync;
    }

    /**
     * The receiving side: a registry whose put channel writes into this Note.
     */
    private ChannelRegistry channelsOf(Note owner) throws Exception {
        ChannelRegistry channels = new ChannelRegistry(new EventDispatcher());
        new CacheWriter(owner).register("put", Note.class.getDeclaredMethod("put", String.class)).build(channels);
        return channels;
    }

    /**
     * The id is set before bind, and the client becomes the registry's outbound, so it carries the
     * channels both ways.
     */
    private ServiceClient client(int id, ChannelRegistry channels) {
        ServiceClient client = new ServiceClient(app, Looper.getMainLooper(), channels, new ServiceClient.Poller() {
            @Override public void start() { events.add(id + " start"); }
            @Override public void stop() { events.add(id + " stop"); }
        });
        client.clientId = id;
        channels.setOutbound(client);
        client.bind();
        return client;
    }

    /** Runs the main looper (the clients) while the service's looper thread answers: until done, a few rounds more. */
    private static void settle(BooleanSupplier done) {
        // Counts rounds after done first holds and stops after five of them, so late messages can
        // still arrive. It gives up silently after 5 seconds, which is why callers assert
        // afterwards.
        long end = System.currentTimeMillis() + 5000;
        for (int after = 0; after < 5 && System.currentTimeMillis() < end; ) {
            Configs.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (done.getAsBoolean()) after++;
        }
    }
}
