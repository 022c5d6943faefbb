/*
 * Drives NewPhotoActivity under Robolectric the way a device would. It prepares storage, answers
 * the gallery pick with a real JPEG, and runs the editor's GL renderer by hand with a proxy GL10
 * whose pixel reads come back green. The waiting helpers alternate frames, main-looper idling and
 * short real sleeps, so that queued main-thread work and worker threads can both finish. The
 * higher-level steps build on these in order: newCreation, then settle, tap and back, which
 * savedCreation chains to leave exactly one saved creation.
 */
package com.valdenor.apps.newphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.Effect;
import ly.appt.monsterfy.MonsterfyEffectFile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Plays the device (gallery, GL host) around NewPhotoActivity. */
public class EditorHarness {

    /** Storage as the splash sets it up; no invites sent yet. */
    public static void initStorage() {
        AppStorage.init(ApptlyApplication.context());
        ALAppController.numOfHorde = 1;
    }

    public static void idle() {
        // Runs the tasks queued on the paused main looper that are due now, without moving its
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (and lets worker threads run) until cond holds; fails after ~30 s. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        drawUntil(null, cond);
    }

    /** As waitFor, the GL host drawing a frame of a's editor each round, as it does all along. */
    public static void drawUntil(NewPhotoActivity a, Callable<Boolean> cond) throws Exception {
        // 600 rounds, each sleeping 50 ms of real time, give the roughly 30 s limit. Each round
        // also moves the looper clock on by 100 ms, so a post delayed by a second fires within
        // about ten rounds.
        for (int i = 0; i < 600; i++) {
            if (a != null) frames(a, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.call()) return;
            // The real sleep gives worker threads time to run, since advancing the looper's clock
            // does not move them.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** A new creation from a gallery pick of a real JPEG, eyes and mouth left where they are, next tapped. */
    public static NewPhotoActivity newCreation() throws Exception {
        // The flag is set only across setup, so this activity starts a gallery pick and activities
        // built later do not.
        ALAppController.shouldLaunchPhotoGallery = true;
        NewPhotoActivity a = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
        ALAppController.shouldLaunchPhotoGallery = false;
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        // A real JPEG in the cache folder lets the picked photo decode as a gallery file would.
        File jpeg = new File(a.getCacheDir(), "pick.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Answers the pick with the file's Uri, as if the user had chosen it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        idle();
        a.findViewById(R.id.btn_next).performClick();
        idle();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return a;
    }

    /** A saved creation opened from home's row menu (Edit, or Share with share_image). */
    public static NewPhotoActivity open(File creation, boolean share) {
        Intent i = new Intent(ApptlyApplication.context(), NewPhotoActivity.class)
                .putExtra("load_image", creation.toString());
        if (share) i.putExtra("share_image", "");
        NewPhotoActivity a = Robolectric.buildActivity(NewPhotoActivity.class, i).setup().get();
        idle();
        return a;
    }

    /** Opens a creation folder made by hand that holds only its effect file. */
    public static NewPhotoActivity openWith(Effect effect) {
        // The folder name follows the saved folders' date-and-time pattern. No image files are
        // written, only the effect file.
        File creation = new File(AppStorage.getImagesDir(), "2020-01-01_00-00-00_00");
        creation.mkdirs();
        new MonsterfyEffectFile(effect, effect.getEffectMode(true)).writeFile(creation + "/effect");
        return open(creation, false);
    }

    /** The GL host's context; every frame it reads back is opaque green. */
    public static GL10 gl() {
        // Every GL call does nothing and returns null, except glReadPixels, whose seventh argument
        // is the pixel buffer.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("glReadPixels")) {
                            // The renderer must read into an IntBuffer. It is filled from its
                            // position to its limit.
                            IntBuffer b = (IntBuffer) args[6];
                            int[] px = new int[b.remaining()];
                            Arrays.fill(px, 0xff00ff00);
                            b.put(px);
                        }
                        return null;
                    }
                });
    }

    /** The GL host's part: the surface gets the GL view's size, then n frames are drawn. */
    public static void frames(NewPhotoActivity a, int n) {
        GLSurfaceView view = a.editFragment.glView;
        // GLSurfaceView keeps its renderer in the private field mRenderer, which is read by
        // reflection so the test thread can call it directly.
        GLSurfaceView.Renderer r = ReflectionHelpers.getField(view, "mRenderer");
        GL10 gl = gl();
        // The size is sent before every batch of frames, so the renderer always works at the
        // view's current size.
        r.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        for (int i = 0; i < n; i++) {
            r.onDrawFrame(gl);
            // Idling after each frame runs whatever the renderer posted to the main thread before
            // the next frame.
            idle();
        }
    }

    /** Frames until the model is idle again (its processing flag clears a second after a frame). */
    public static void settle(final NewPhotoActivity a) throws Exception {
        drawUntil(a, new Callable<Boolean>() {
            public Boolean call() {
                return !a.editFragment.getModel().isProcessing;
            }
        });
    }

    public static void drawUntilVisibility(NewPhotoActivity a, final View v, final int visibility) throws Exception {
        drawUntil(a, new Callable<Boolean>() {
            public Boolean call() {
                return v.getVisibility() == visibility;
            }
        });
    }

    /** The strip's cell for an effect class. */
    public static EffectView cell(Activity a, Class<?> effect) {
        LinearLayout strip = ((EffectsHorizontalScrollView) a.findViewById(R.id.effects_scroll_view)).getContainer();
        for (int i = 0; i < strip.getChildCount(); i++) {
            EffectView v = (EffectView) strip.getChildAt(i);
            // The match is on the exact class, so a subclass of the requested effect does not
            // count.
            if (v.getEffect().getClass() == effect) return v;
        }
        throw new AssertionError("no cell for " + effect);
    }

    public static void tap(Activity a, Class<?> effect) {
        cell(a, effect).performClick();
        // Idles after the click, so work posted by the click handlers has run before the caller
        // checks anything.
        idle();
    }

    /** The effect the engine stand-in was last given. */
    public static int engineEffect(NewPhotoActivity a) {
        // Reads the private monsterfyEffect field by reflection.
        return ReflectionHelpers.getField(a.editFragment.getModel().getEngine().getGl2jniLib(), "monsterfyEffect");
    }

    /** Back, then waits until the screen has closed. */
    public static void back(final NewPhotoActivity a) throws Exception {
        a.onBackPressed();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        // Leaving through back must report RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** The saved creations (the images folder less its DummyDir). */
    public static List<File> creations() {
        List<File> dirs = new ArrayList<File>(Arrays.asList(new File(AppStorage.getImagesDir()).listFiles()));
        // DummyDir is dropped by path equality. listFiles gives no set order, so callers can rely
        // on an index only when a single creation exists.
        dirs.remove(new File(AppStorage.getImagesDir(), "DummyDir"));
        return dirs;
    }

    /** A creation made and saved through the effects screen, with the given effect chosen. */
    public static File savedCreation(Class<?> effect) throws Exception {
        NewPhotoActivity a = newCreation();
        settle(a);
        tap(a, effect);
        settle(a);
        back(a);
        // Exactly one creation is expected, so the images folder must hold none beforehand.
        assertEquals(1, creations().size());
        return creations().get(0);
    }
}
