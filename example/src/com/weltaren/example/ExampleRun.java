/*
 * Drives ExampleActivity end to end in a JVM. It starts StandInAdServer over the stubs/data
 * folder, launches the activity with that server as its CDN, and pumps the main looper until a
 * screen is started. It then builds and sets up that screen, and stops the server in finally
 * whatever the outcome.
 */
package com.weltaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.weltaren.stubs.StandInAdServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs ExampleActivity with Robolectric as its Android host, against the stand-in ad server
 * (stubs/data), then opens the screen it started. Not a test (surefire's default includes leave
 * it out); run it with
 * mvn -B -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInAdServer server = StandInAdServer.start(0, Paths.get("stubs/data"));
        System.out.println("stand-in ad server: " + server.baseUrl());
        try {
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.CDN_EXTRA, server.baseUrl() + "/SDK/Android/");
            ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class, launch).setup().get();

            // The SDK works on background threads and posts to the main looper: run it until
            // the app has started a screen (at most 20 s).
            long end = System.currentTimeMillis() + 20000;
            // Each pass sleeps 10 ms so worker threads can post, then idles the looper to run what
            // they posted; the 20 s deadline turns a hang into an error.
            while (shadowOf(app).peekNextStartedActivity() == null) {
                if (System.currentTimeMillis() > end) throw new AssertionError("no screen was started");
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked
            // at.
            Intent started = shadowOf(app).getNextStartedActivity();
            Class<? extends Activity> screen =
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, started).setup().get();
            System.out.println("screen opened: " + opened.getClass().getName());
        } finally {
            server.stop();
        }
    }
}
