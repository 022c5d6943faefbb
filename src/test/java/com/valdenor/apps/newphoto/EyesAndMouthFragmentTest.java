/*
 * Drives the eyes-and-mouth screen under Robolectric with native graphics, reusing
 * NewPhotoActivityTest's two-camera device, fake gallery result, looper and screen helpers. Each
 * test opens the camera screen and reaches eyes-and-mouth by answering a gallery pick. It then
 * checks that back returns to the camera, that dragging a marker shows a loupe drawn from the
 * photo under the finger, and that next hands the effects screen face points scaled into the
 * 512-pixel photo.
 */
package com.valdenor.apps.newphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import ly.appt.EyesAndMouthView;
import ly.appt.model.FaceVectors;

import static com.valdenor.apps.newphoto.NewPhotoActivityTest.idle;
import static com.valdenor.apps.newphoto.NewPhotoActivityTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5, eyes and mouth: drag a marker with the loupe, next hands the scaled face on, back returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyesAndMouthFragmentTest {

    /**
     * Camera infos added by cameraDevice go into ShadowCamera's static table, so they are cleared
     * after each test and the next one does not start with extra cameras.
     */
    @After
    public void clearCameras() {
        ShadowCamera.clearCameraInfo();
    }

    /**
     * The activity must be on the camera screen, because this clicks its gallery button. It
     * answers the started pick with an 800x600 photo that has no orientation row, idles 10 ms so
     * the result is handled, and returns whatever fragment then fills the content area.
     */
    private static EyesAndMouthFragment pick(NewPhotoActivity a) {
        a.findViewById(R.id.btn_gallery).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, NewPhotoActivityTest.picked(null));
        idle(10);
        return (EyesAndMouthFragment) screen(a);
    }

    /**
     * Sends one event straight to the view, skipping the window's dispatch; down time, event time
     * and meta state are all 0, so only the action and the position matter.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void crashReportingGetsItsKey_BackBeforeTheAdLoads() {
        AppStorage.init(RuntimeEnvironment.getApplication());
        NewPhotoActivity a = NewPhotoActivityTest.cameraScreen();
        a.findViewById(R.id.btn_gallery).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, NewPhotoActivityTest.picked(null));
        // Pending transactions are run directly instead of idling the looper, so the log check and
        // the back press happen before any delayed main-looper work; this is how back lands before
        // the ad loads.
        a.getFragmentManager().executePendingTransactions();
        // The latest CrashReporter log line must contain the bugsence_id string, which shows the
        // reporter was started with that key.
        List<ShadowLog.LogItem> starts = ShadowLog.getLogsForTag("CrashReporter");
        assertTrue(starts.get(starts.size() - 1).msg.contains(a.getString(R.string.bugsence_id)));
        ((EyesAndMouthFragment) screen(a)).getView().findViewById(R.id.btn_back).performClick();
        a.getFragmentManager().executePendingTransactions();
        idle(10);
        assertTrue(screen(a) instanceof CameraFragment);
    }

    @Test
    public void dragNextAndBack() {
        AppStorage.init(RuntimeEnvironment.getApplication());
        NewPhotoActivity a = NewPhotoActivityTest.cameraScreen();
        // The first pick goes straight back, to show back works from a plain pick before the drag
        // run reuses the same activity for a second pick.
        pick(a).getView().findViewById(R.id.btn_back).performClick();
        idle(10);
        assertTrue(screen(a) instanceof CameraFragment);

        EyesAndMouthView face = pick(a).eyesAndMouthView;
        // The loupe is taken as the third child of the face view's parent, so this depends on the
        // layout's child order.
        View loupe = ((ViewGroup) face.getParent()).getChildAt(2);
        // the square, wider than the screen, is centred on it, as the loupe takes it to be
        assertEquals((((View) face.getParent()).getWidth() - face.getWidth()) / 2, face.getLeft());
        // The drag starts exactly on the left-eye marker, so the down event grabs that marker and
        // no other.
        PointF eye = face.getLeftEyePoint();
        touch(face, MotionEvent.ACTION_DOWN, eye.x, eye.y);
        // Idling between down and move lets any work posted by the down event run before the drag
        // starts.
        idle(10);
        // from the red half of the photo to the blue half, where the loupe must show blue
        touch(face, MotionEvent.ACTION_MOVE, eye.x + 150, eye.y - 30);
        // The loupe stays visible while the finger is down and moving.
        assertEquals(View.VISIBLE, loupe.getVisibility());
        Bitmap shown = Bitmap.createBitmap(loupe.getWidth(), loupe.getHeight(), Bitmap.Config.ARGB_8888);
        loupe.draw(new Canvas(shown));
        // A pixel near the loupe's corner must already be blue, so the loupe shows the photo
        // around the new finger point and not around where the drag began.
        assertTrue(NewPhotoActivityTest.blue(shown.getPixel(10, 10)));
        touch(face, MotionEvent.ACTION_UP, eye.x + 150, eye.y - 30);
        // Lifting the finger hides the loupe again, as INVISIBLE and not GONE.
        assertEquals(View.INVISIBLE, loupe.getVisibility());

        a.findViewById(R.id.btn_next).performClick();
        idle(10);
        assertTrue(screen(a) instanceof EffectsFragment);
        // The screen now showing must be the very object the activity keeps as editFragment.
        assertSame(screen(a), a.editFragment);
        // Maps view pixels into the 512-pixel photo. For example, with a 1024-pixel face view the
        // scale is 0.5, so a dragged eye at x = 600 should reach the effects screen as 300, within
        // half a pixel.
        float scale = 512f / face.getHeight();
        FaceVectors vectors = a.getFaceVectors();
        assertEquals((eye.x + 150) * scale, vectors.getLeftEyePoint().x, 0.5f);
        assertEquals((eye.y - 30) * scale, vectors.getLeftEyePoint().y, 0.5f);
        // The mouth was never dragged, so its unchanged view position, scaled the same way, must
        // come through as well.
        assertEquals(face.getMouthPoint().y * scale, vectors.getMouthPoint().y, 0.5f);
    }
}
