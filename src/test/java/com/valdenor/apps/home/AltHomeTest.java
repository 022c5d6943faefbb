/*
 * Runs one session on the alternate home activity, mMainActivity. It makes one creation folder
 * under AppStorage's images directory, builds the activity, and waits until the static photoList
 * adapter has two rows. It then opens the creation, starts the camera, deletes the creation and
 * leaves through the exit page twice. photoList and mainLayout are static fields of mMainActivity,
 * so the assertions read them directly.
 */
package com.valdenor.apps.home;

import android.view.View;
import android.widget.ListView;

import com.android.support.exitpage.ExitActivity;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.newphoto.NewPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import ly.appt.ALAppController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AltHomeTest {

    @Test
    public void altHomeListsCreationsOpensThemStartsTheCameraAndBacksOutThroughTheExitPage() throws Exception {
        AppStorage.init(RuntimeEnvironment.getApplication());
        new File(AppStorage.getImagesDir(), "2024-01-01_10-00-00_11").mkdirs();
        mMainActivity home = Robolectric.buildActivity(mMainActivity.class).setup().get();
        ListView list = mMainActivity.photoList;
        // Polls for up to 300 rounds of 50 ms until there are two rows; the single creation sits
        // at index 1.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() != 2); i++) {
            HomeRun.idle(50);
        }
        home.findViewById(R.id.creation).performClick();
        HomeRun.idle(100);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, mMainActivity.mainLayout.getVisibility());

        // Opening row 1 must start NewPhotoActivity with request code 1 and the creation's folder
        // path in load_image.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowActivity.IntentForResult open = HomeRun.next(home, NewPhotoActivity.class);
        assertEquals(1, open.requestCode);
        assertTrue(open.intent.getStringExtra("load_image").endsWith("2024-01-01_10-00-00_11"));

        // The first back only closes the list: the list goes GONE and the main layout comes back,
        // leaving the activity open for the camera tap.
        home.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, mMainActivity.mainLayout.getVisibility());
        home.findViewById(R.id.camera).performClick();
        HomeRun.next(home, NewPhotoActivity.class);
        // The camera button marks the image as captured and turns off the gallery launch.
        assertTrue(ALAppController.isImageCaptured && !ALAppController.shouldLaunchPhotoGallery);

        // With the last creation gone, the store (39999) may open but the photo screen must not.
        assertTrue(new File(AppStorage.getImagesDir(), "2024-01-01_10-00-00_11").delete());
        // Each round presses back, answers ExitActivity with 39999 and then 29999, and checks that
        // every start it triggers has no component, so NewPhotoActivity is never reopened for the
        // deleted creation.
        for (int result : new int[] {39999, 29999}) {
            home.onBackPressed();
            shadowOf(home).receiveResult(HomeRun.next(home, ExitActivity.class).intent, result, null);
            for (ShadowActivity.IntentForResult next; (next = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
                assertNull(next.intent.getComponent());
            }
        }
        // After the 29999 round the activity is finishing.
        assertTrue(home.isFinishing());
    }
}
