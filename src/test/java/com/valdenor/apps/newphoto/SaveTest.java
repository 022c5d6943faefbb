/*
 * Checks that leaving the editor saves a creation that the home screen lists with a thumbnail, and
 * that reopening a saved creation rewrites it only when its effect changed. Creations are made,
 * opened and edited through the EditorHarness helpers. The tests then read back what reached disk:
 * the effect file, fats.png, the working directory and the creation's modification time.
 */
package com.valdenor.apps.newphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.valdenor.apps.home.HomeFragment;
import com.valdenor.apps.home.MainActivity;
import com.valdenor.apps.home.PhotoListAdapter;
import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

import ly.appt.ApptlyApplication;
import ly.appt.monsterfy.MonsterfyEffectFile;
import ly.appt.monsterfy.effects.Vampire;
import ly.appt.monsterfy.effects.Wolf;

import static com.valdenor.apps.newphoto.EditorHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    @Before
    public void setUp() {
        initStorage();
    }

    /**
     * Reads the effect file inside the creation directory and returns the monster effect number
     * stored there.
     */
    private static int savedEffect(File creation) {
        return MonsterfyEffectFile.read(creation + "/effect").monster_effect;
    }

    @Test
    public void backSavesANewCreationThatHomeListsWithItsThumbnail() throws Exception {
        final File creation = savedCreation(Wolf.class);
        assertEquals(100, savedEffect(creation));
        assertTrue(new File(creation, "fats.png").length() > 0);
        // After the save the working directory must be empty, so nothing from the edit is left
        // behind.
        assertEquals(0, new File(AppStorage.getWorkingDir()).list().length);

        ConnectivityManager cm = (ConnectivityManager) ApptlyApplication.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is set before the home screen is built, so it lists creations offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list fills asynchronously; the wait ends once the photo list fragment exists and its
        // adapter holds two rows, the saved creation being row 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.getFragmentManager().findFragmentByTag("PhotoListFragment") != null
                        && HomeFragment.photoList.getAdapter() != null && HomeFragment.photoList.getAdapter().getCount() == 2;
            }
        });
        ListView list = HomeFragment.photoList;
        PhotoListAdapter rows = (PhotoListAdapter) list.getAdapter();
        assertEquals(creation, rows.getFile(1));
        final ImageView thumbnail = (ImageView) rows.getView(1, null, list).findViewById(R.id.imageview_row_photo);
        // The thumbnail also loads asynchronously, so the test waits for a drawable before
        // sampling its centre pixel.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return thumbnail.getDrawable() != null;
            }
        });
        Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // The centre pixel's red channel must be 200, within 8.
        assertEquals(200, Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 8);
    }

    @Test
    public void aReopenedCreationSavesInPlaceOrClosesUnsavedWhenUnchanged() throws Exception {
        File creation = savedCreation(Wolf.class);
        // A fixed old timestamp shows whether the next visit rewrites the directory.
        creation.setLastModified(1000000L);

        NewPhotoActivity a = open(creation, false);
        settle(a);
        assertEquals(100, engineEffect(a));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Unchanged, back finishes without saving, so the timestamp is still the one set above.
        assertEquals(1000000L, creations().get(0).lastModified());

        a = open(creation, false);
        settle(a);
        tap(a, Vampire.class);
        settle(a);
        // After a different effect is chosen, back saves in place. There must still be one
        // creation, whose name shares the old name minus its last two characters, and its effect
        // file must hold the new value.
        back(a);
        assertEquals(1, creations().size());
        File resaved = creations().get(0);
        String name = creation.getName();
        assertTrue(resaved.getName().startsWith(name.substring(0, name.length() - 2)));
        assertEquals(200, savedEffect(resaved));
    }
}
