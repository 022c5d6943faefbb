/*
 * Advances the main looper in 500 ms steps, with real 50 ms sleeps so background threads progress,
 * and logs and discards every activity start until StartActivity appears. It then answers that
 * start with RESULT_OK, idles two seconds, and walks the decor view tree to print and render the
 * home screen.
 */
package com.valdenor.apps.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.support.exitpage.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric hosts the app. Builds MainActivity as Android would, lets the
 * splash finish, taps "start" on the start page, then prints the home screen's visible texts and saves
 * a PNG of it as target/home.png. Not part of the test suite (surefire runs it only by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent startPage = null;
        // Gives up after 300 rounds, about 150 s of looper time; the printed starts show what the
        // splash launched before the start page.
        for (int i = 0; i < 300 && startPage == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            // peek leaves the head of the queue in place, so a StartActivity intent stays queued
            // for the get below; any other start is printed and consumed.
            while (next != null && !StartActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                System.out.println("started: " + next.intent.getComponent().getClassName());
                shadow.getNextStartedActivityForResult();
                next = shadow.peekNextStartedActivityForResult();
            }
            if (next != null) {
                startPage = shadow.getNextStartedActivityForResult().intent;
            }
        }
        if (startPage == null) {
            throw new IllegalStateException("the splash never reached the start page");
        }
        System.out.println("start page shown; tapping start");
        // Delivered to the activity's result handling as if the start page had closed with OK; the
        // two seconds of looper time that follow let home build.
        shadow.receiveResult(startPage, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        View root = activity.getWindow().getDecorView();
        System.out.println("home screen:");
        printTexts(root);
        // The decor view has no real window size under Robolectric, so it is measured and laid out
        // at a fixed 480 by 800 before drawing; NATIVE graphics mode makes the draw produce real
        // pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative, so the PNG goes into the target folder under the working
        // directory; FileOutputStream throws if that folder does not exist.
        File png = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that skips any subtree whose root is not VISIBLE, so texts in hidden panels
     * are never printed; empty TextViews are skipped as well.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
