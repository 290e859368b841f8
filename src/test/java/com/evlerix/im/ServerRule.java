/*
 * A JUnit rule. before starts a StubServer and points the evlerix.server property at it; after
 * clears the property and stops the server, so each test gets its own server and store. The static
 * helpers need no rule instance and drive Robolectric's main looper and recorded services.
 */
package com.evlerix.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import com.evlerix.stubserver.Store;
import com.evlerix.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the app's tests share: the replacement API server for one test, with the app pointed at it
 * (the `evlerix.server` setting), and waiting for what background threads bring about.
 */
public class ServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        // The app's requests go to the address in this property, so it is set before the test body
        // runs.
        System.setProperty("evlerix.server", server.getBaseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("evlerix.server");
        server.stop();
    }

    /** The server itself, for what takes it (MediaService.publish). */
    public StubServer get() {
        return server;
    }

    public String getBaseUrl() {
        return server.getBaseUrl();
    }

    public Store getStore() {
        return server.getStore();
    }

    public String getSmsCode(String phone) {
        return server.getSmsCode(phone);
    }

    /** Runs the services the app started, as the host would (Robolectric only records them). */
    public static void runStartedServices() throws Exception {
        Intent started;
        // Loops until no started service is left, so services started by a service that just ran
        // also get run. Each is built from the class named in its Intent, and asSubclass throws
        // for anything that is not an IntentService.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(IntentService.class), started).handleIntent();
        }
    }

    /** Runs the main looper, its clock 50 ms on at a time, until the condition holds; fails after 7.5 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) { // called once a turn: a condition may take what it waits for
            // 150 turns of 50 ms give the 7.5 s limit. The condition is tested before the
            // assertion, so a condition that holds on turn 150 still passes.
            assertTrue("timed out", i < 150);
            // Moves the looper's clock on for delayed posts, and also sleeps in real time so
            // background threads can finish.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Runs whatever is still queued on the main looper once the condition holds.
        ShadowLooper.idleMainLooper();
    }
}
