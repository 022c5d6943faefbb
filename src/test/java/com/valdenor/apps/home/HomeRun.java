/*
 * Shared helpers for the home tests. They provide a JUnit class rule that runs PromoServer on port
 * 80 for one test class, and a reset of the statics that survive between tests in the same JVM.
 * home creates creation folders and drives MainActivity past the start page. next and idle combine
 * short real sleeps with main-looper idling, so worker threads can finish while posted UI work
 * runs. Call fresh before every build; home does so itself.
 */
package com.valdenor.apps.home;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.android.support.exitpage.StartActivity;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.livemonstercamera.storage.FileUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import promo.PromoServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as AppLauncher does: MainActivity through the splash and the start page to home. */
final class HomeRun {

    /** The cross-promotion server stand-in on port 80 for one test class. */
    static ExternalResource promoServer() {
        return new ExternalResource() {
            private HttpServer server;

            @Override
            protected void before() throws Throwable {
                // Port 80 matches plain http URLs without a port, such as the banner URL that
                // HomeTest requests.
                server = PromoServer.start(80);
            }

            @Override
            protected void after() {
                // A delay of 0 stops the server at once without waiting for exchanges that are
                // still in progress.
                server.stop(0);
            }
        };
    }

    /** Saved creations (named by date) beside the DummyDir that AppStorage makes; then the app is started fresh. */
    static MainActivity home(String... creations) throws InterruptedException {
        fresh();
        for (String name : creations) {
            // Each name becomes an empty directory under external storage's images folder; the
            // tests only compare names, never contents.
            new File(Environment.getExternalStorageDirectory(), "images/" + name).mkdirs();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers the start page with OK, then idles 1500 ms so home can load its list.
        shadowOf(activity).receiveResult(next(activity, StartActivity.class).intent, Activity.RESULT_OK, null);
        idle(1500);
        return activity;
    }

    /** The statics a new process starts with. */
    static void fresh() {
        // Without these resets, a second build in the same JVM would inherit the readiness,
        // pending-photos and ad-showing flags and the cached external directory.
        FileUtils.setReady(false);
        MainActivity.photosPending = false;
        MainActivity.adShowing = false;
        AppStorage.externalDir = null;
    }

    /** Runs the main looper (worker threads go on meanwhile) until cls is started; other starts are dropped. */
    static ShadowActivity.IntentForResult next(Activity activity, Class<?> cls) throws InterruptedException {
        // Up to 500 rounds of 100 ms. Each round drains every queued start and returns the first
        // one whose explicit component matches cls; the others, including implicit intents with no
        // component, are discarded.
        for (int i = 0; i < 500; i++) {
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (started.intent.getComponent() != null
                        && cls.getName().equals(started.intent.getComponent().getClassName())) {
                    return started;
                }
            }
            idle(100);
        }
        throw new AssertionError(cls.getSimpleName() + " was never started");
    }

    static void idle(long millis) throws InterruptedException {
        // Sleeping in real time first gives worker threads a chance to post their results before
        // the looper is advanced.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
