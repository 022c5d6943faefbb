/*
 * Walks the delete path of a saved creation from end to end. A creation saved with the Wolf effect
 * is opened for editing, and its options menu is built into a Robolectric menu. Choosing delete
 * asks for confirmation, and only after that does the folder go and the screen close.
 */
package com.valdenor.apps.newphoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.Window;

import com.valdenor.apps.livemonstercamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import ly.appt.monsterfy.effects.Wolf;

import static com.valdenor.apps.newphoto.EditorHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeleteTest {

    @Test
    public void deleteFromTheMenuRemovesTheCreation() throws Exception {
        initStorage();
        File creation = savedCreation(Wolf.class);
        NewPhotoActivity a = open(creation, false);
        settle(a);

        RoboMenu menu = new RoboMenu(a);
        // Building the panel menu into a RoboMenu lets the test find the delete item and select it
        // directly.
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem delete = menu.findItem(R.id.action_delete);
        assertTrue(delete != null && delete.isVisible());
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, delete);
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The folder must survive until the positive button is pressed. Only then is it removed,
        // with the activity finishing and no creation left.
        assertTrue(creation.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(creation.exists());
        assertTrue(a.isFinishing());
        assertEquals(0, creations().size());
    }
}
