/*
 * Checks the editor's share flow: a popup menu of actions, each of which writes a file and opens a
 * share sheet built from the package manager's ACTION_SEND targets. Choosing a row starts that
 * target with the file as EXTRA_STREAM. Setup registers one "Chat" target for both images and
 * videos. The share helper waits until a new dialog is showing, checks its title and first row,
 * clicks that row, and returns the path sent, so each test can check the file on disk and in the
 * media scanner.
 */
package com.valdenor.apps.newphoto;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.concurrent.Callable;

import ly.appt.ApptlyApplication;
import ly.appt.monsterfy.effects.Vampire;

import static com.valdenor.apps.newphoto.EditorHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Before
    public void setUp() {
        initStorage();
        for (String type : new String[] { "image/*", "video/*" }) {
            shadowOf(ApptlyApplication.context().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), target("chat", "Chat", R.drawable.ic_launcher));
        }
    }

    /**
     * Builds a fake share target in its own package. Setting resolvePackageName to this app makes
     * the icon resource id resolve against this app's resources.
     */
    private static ResolveInfo target(String name, String label, int icon) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example." + name;
        target.activityInfo.name = "com.example." + name + ".Share";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.nonLocalizedLabel = label;
        target.resolvePackageName = ApptlyApplication.context().getPackageName();
        target.iconResourceId = icon;
        return target;
    }

    /**
     * Draws frames until the latest popup differs from old. Passing the previous popup lets a
     * second call wait for the one that the next button press opens.
     */
    private static PopupMenu menu(NewPhotoActivity a, final PopupMenu old) throws Exception {
        drawUntil(a, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowPopupMenu.getLatestPopupMenu() != old;
            }
        });
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Chooses the menu item, then the first target of the share sheet it opens; returns the path of the file sent. */
    private static String share(final NewPhotoActivity a, PopupMenu menu, int item, int title) throws Exception {
        // The previous dialog is kept so the wait below ends only when a new sheet is showing.
        final AlertDialog old = a.editFragment.shareDialog;
        menu.getMenu().performIdentifierAction(item, 0);
        drawUntil(a, new Callable<Boolean>() {
            public Boolean call() {
                return a.editFragment.shareDialog != old && a.editFragment.shareDialog.isShowing();
            }
        });
        AlertDialog sheet = a.editFragment.shareDialog;
        assertEquals(a.getString(title), shadowOf(sheet).getTitle().toString());
        ListView targets = (ListView) shadowOf(sheet).getView();
        View row = targets.getAdapter().getView(0, null, targets);
        assertEquals("Chat", ((TextView) row.findViewById(R.id.text)).getText().toString());
        targets.performItemClick(row, 0, 0);
        // Dismissing the sheet after the click keeps its window from lingering into the next share
        // call.
        sheet.dismiss();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.example.chat", send.getPackage());
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    @Test
    public void openedWithShareTheMenuSavesAWatermarkedSnapshotAndSharesIt() throws Exception {
        // Opened with the share flag, the menu appears without pressing the share button.
        NewPhotoActivity a = open(savedCreation(Vampire.class), true);
        PopupMenu popup = menu(a, null);
        assertEquals(4, popup.getMenu().size());

        String shared = share(a, popup, R.id.action_save, R.string.action_share_image);
        String jpeg = a.editFragment.getModel().currentJpegName;
        // The snapshot is named from the time it was taken, as
        // year-month-day_hour-minute-second.jpg in the app directory.
        assertTrue(jpeg.matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        assertEquals(new File(AppStorage.getAppDir(), jpeg).getPath(), shared);
        // After a frame the media scanner has been handed the saved path.
        frames(a, 1);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shared));
        Bitmap shot = BitmapFactory.decodeFile(shared);
        // The snapshot is as wide as the screen and as tall as the preview view.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, shot.getWidth());
        assertEquals(a.editFragment.previewView.getHeight(), shot.getHeight());
        int frame = shot.getPixel(0, 0), watermark = shot.getPixel(shot.getWidth() - 2, shot.getHeight() - 2);
        // The corner pixel must be strongly green and the one two pixels in from the bottom right
        // must carry red.
        assertTrue(Color.green(frame) > 235 && Color.red(frame) < 20);
        assertTrue(Color.red(watermark) > 100);

        a.findViewById(R.id.shareButton).performClick();
        // Sharing again through the share button sends the same saved path.
        assertEquals(shared, share(a, menu(a, popup), R.id.action_share, R.string.action_share_image));
    }

    @Test
    public void aTargetWhoseIconIsNoBitmapGetsNoRowAndTheRowsKeepTheirTargets() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ShadowPackageManager pm = shadowOf(ApptlyApplication.context().getPackageManager());
        // The btn_bg icon is not a bitmap, so "Drawn" gets no row. Mail must then be the last row,
        // and clicking it by position must start Mail, so skipping a target does not shift the
        // others' targets.
        pm.addResolveInfoForIntent(send, target("drawn", "Drawn", R.drawable.btn_bg));
        pm.addResolveInfoForIntent(send, target("mail", "Mail", R.drawable.ic_launcher));
        NewPhotoActivity a = newCreation();
        // Opens the photo share sheet directly, without the popup menu.
        a.editFragment.shareMedia(EffectsFragment.MediaType.PHOTO);
        ListView rows = (ListView) shadowOf(a.editFragment.shareDialog).getView();
        int last = rows.getAdapter().getCount() - 1;
        assertEquals("Mail", ((EffectsFragment.ShareTarget) rows.getAdapter().getItem(last)).getLabel());
        rows.performItemClick(null, last, 0);
        assertEquals("com.example.mail", shadowOf(a).getNextStartedActivity().getPackage());
    }

    @Test
    public void videoAndGifAreExportedToTheGalleryAndShared() throws Exception {
        NewPhotoActivity a = open(savedCreation(Vampire.class), false);
        settle(a);
        a.findViewById(R.id.shareButton).performClick();
        PopupMenu popup = menu(a, null);
        String video = share(a, popup, R.id.action_share_video, R.string.action_share_video);
        // The video is written to the app directory under the model's current video name, must be
        // non-empty, and is handed to the media scanner.
        assertEquals(new File(AppStorage.getAppDir(), a.editFragment.getModel().currentVideoName).getPath(), video);
        assertTrue(new File(video).length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video));

        a.findViewById(R.id.shareButton).performClick();
        String gif = share(a, menu(a, popup), R.id.action_share_gif, R.string.action_share_gif);
        // The GIF takes the video's name with mp4 replaced by gif and is scanned with the
        // image/gif type.
        assertEquals(new File(AppStorage.getAppDir(), a.editFragment.getModel().currentVideoName.replace("mp4", "gif")).getPath(), gif);
        assertTrue(new File(gif).length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gif));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("image/gif"));
    }
}
