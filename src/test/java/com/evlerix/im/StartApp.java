/*
 * start follows the launch by idling the main looper. When the current screen started another
 * activity, it builds that one as the new current screen, for at most ten hops, and stops at the
 * first screen that starts none. If a user is logged in, it then waits for the sync service. Next
 * it runs the started services, and only then reads the texts and renders the decor view at a
 * fixed 480 x 800.
 */
package com.evlerix.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlerix.im.api.AccountApi;
import com.evlerix.im.ui.CoverpageActivity;
import com.evlerix.im.util.ImageSizeUtils;
import com.evlerix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app in its host, Robolectric, from the launcher, follows
 * it to the screen it lands on, prints that screen's activity and texts and writes a picture of
 * it to target/start-screen.png. It starts the replacement API server in-process first (prosody
 * is started by stubs/prosody/start.sh); with -Dstart.phone and -Dstart.password it logs that
 * user in before the launch. It runs the services the app started, as the host would. Not a
 * test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        // Set before any app code runs, so the login and the launched screens use the replacement
        // server.
        System.setProperty("evlerix.server", server.getBaseUrl());
        String phone = System.getProperty("start.phone");
        if (phone != null) {
            // The password is encoded the same way the tests encode it; without start.password the
            // empty string is encoded. The login's result code is printed.
            System.out.println("log in " + phone + ": " + AccountApi.login(phone,
                    ImageSizeUtils.encode(System.getProperty("start.password", ""))));
        }
        Activity current = Robolectric.buildActivity(CoverpageActivity.class).setup().get();
        // Ten steps bound a chain of redirects. Each step first gives the current screen two
        // seconds of looper time to start its next one.
        for (int step = 0; step < 10; step++) {
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // The started Intent is passed on, so the new screen sees its extras.
            current = Robolectric.buildActivity(type, next).setup().get();
        }
        if (phone != null) { // the splash's load starts the class sync once it has the message server
            // Waits up to 200 x 50 ms = 10 s of real time. Peeking leaves the service queued for
            // runStartedServices.
            for (int i = 0; i < 200 && shadowOf(current.getApplication()).peekNextStartedService() == null; i++) {
                Thread.sleep(50);
            }
        }
        ServerRule.runStartedServices();
        // One more second of looper time lets what the services posted reach the screen.
        ShadowLooper.idleMainLooper(Duration.ofSeconds(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("screen: " + current.getClass().getName());
        View root = current.getWindow().getDecorView();
        printTexts(root);
        // Measured and laid out at exactly 480 x 800, so the picture does not depend on the host's
        // display.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        // FileOutputStream does not create folders, so this fails if target does not exist.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + out.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth first and skips any view that is not visible, along with everything
     * under it. A TextView with no text prints its hint instead.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  text: " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
