/*
 * Resets process-wide state after each Robolectric test; only the after-test hook does any work.
 */
package com.evlerix.im.base;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

/**
 * The app as Robolectric runs it in every test (found by its name, Test + App). After each test
 * the support library's process-wide LocalBroadcastManager is dropped, so the receivers of
 * screens that a test left open take no broadcast of a later test, whatever order tests run in.
 */
public class TestApp extends App implements TestLifecycleApplication {
    /**
     * No per-test setup is needed, so this hook and prepareTest are left empty to satisfy
     * TestLifecycleApplication.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // With the static singleton nulled, the next getInstance call builds a fresh manager with
        // no receivers registered.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }
}
