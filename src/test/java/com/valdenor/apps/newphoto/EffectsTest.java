/*
 * Checks the effects strip of a new creation: which effect is applied when a cell is tapped, and
 * which is saved to the working folder's effect file. It also checks the store link of the More
 * cell, the invite step that guards the ghost effects, and the apply and cancel paths of edit
 * mode. Each test starts from storage set up through initStorage, then makes a creation through
 * the harness and waits for the editor to settle.
 */
package com.valdenor.apps.newphoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.monsterfy.Glob;
import ly.appt.monsterfy.MonsterfyEffectFile;
import ly.appt.monsterfy.effects.BuyAll;
import ly.appt.monsterfy.effects.Edit;
import ly.appt.monsterfy.effects.Ghost1;
import ly.appt.monsterfy.effects.Wolf;
import ly.appt.monsterfy.effects.Zombie2;

import static com.valdenor.apps.newphoto.EditorHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

    @Before
    public void setUp() {
        initStorage();
    }

    /**
     * Reads back the effect file the editor writes in the working folder, so each call sees the
     * latest save.
     */
    private static MonsterfyEffectFile saved() {
        return MonsterfyEffectFile.read(AppStorage.getWorkingDir() + "/effect");
    }

    @Test
    public void choosingAnEffectAppliesAndSavesIt_MoreOpensTheStore() throws Exception {
        NewPhotoActivity a = newCreation();
        settle(a);
        LinearLayout strip = ((EffectsHorizontalScrollView) a.findViewById(R.id.effects_scroll_view)).getContainer();
        // A settled new creation shows 24 cells and hides the face progress bar, with Zombie2
        // selected and engine effect 20.
        assertEquals(24, strip.getChildCount());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressbarLoadFace).getVisibility());
        assertEquals(20, engineEffect(a));
        assertEquals(View.VISIBLE, cell(a, Zombie2.class).findViewById(R.id.selectionView).getVisibility());
        assertEquals("More", ((TextView) cell(a, BuyAll.class).findViewById(R.id.effect_title)).getText().toString());

        tap(a, Wolf.class);
        // Tapping Wolf gives the engine 100, writes the same value to the effect file and moves
        // the selection mark off Zombie2.
        assertEquals(100, engineEffect(a));
        assertEquals(Wolf.class, saved().effect.getClass());
        assertEquals(100, saved().monster_effect);
        assertEquals(View.VISIBLE, cell(a, Wolf.class).findViewById(R.id.selectionView).getVisibility());
        assertEquals(View.GONE, cell(a, Zombie2.class).findViewById(R.id.selectionView).getVisibility());

        tap(a, BuyAll.class);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The More cell opens the moreurl string as a view intent rather than applying an effect.
        assertEquals(a.getString(R.string.moreurl), store.getDataString());
    }

    @Test
    public void inviteGhostsAskForAnInviteFirst() throws Exception {
        NewPhotoActivity a = newCreation();
        settle(a);
        // The invite badge shows on a fresh creation made after initStorage.
        assertEquals(View.VISIBLE, a.findViewById(R.id.invite_badge).getVisibility());

        tap(a, Ghost1.class);
        // The first tap on a ghost only opens the invite dialog: the engine keeps 20 and the file
        // keeps Zombie2.
        AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(invite.isShowing());
        assertEquals(20, engineEffect(a));
        assertEquals(Zombie2.class, saved().effect.getClass());

        invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting sends a text share of the share string followed by the package name. After
        // that, the same tap applies effect 401 and saves it.
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Glob.share_string + Glob.package_name, send.getStringExtra(Intent.EXTRA_TEXT));

        tap(a, Ghost1.class);
        assertEquals(401, engineEffect(a));
        assertEquals(401, saved().monster_effect);
    }

    /**
     * Sends a press at (100, 100), a move to (150, 130) 50 ms later and a lift 50 ms after that,
     * all sharing one down time.
     */
    private static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 130, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 130, 0));
    }

    @Test
    public void editModeAppliesAndCancels() throws Exception {
        NewPhotoActivity a = newCreation();
        settle(a);
        View controls = a.findViewById(R.id.edit_control_view);
        File points = new File(AppStorage.getWorkingDir(), "FaceCoordinates.txt");
        // Setting the face points file's time to 0 lets the test tell whether the file is written
        // again.
        points.setLastModified(0);

        tap(a, Edit.class);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.shareButton).getVisibility());
        drag(a.editFragment.glView);
        // Apply writes the moved points and, after some frames, hides the controls and brings back
        // the share button.
        a.findViewById(R.id.edit_apply_button).performClick();
        drawUntilVisibility(a, controls, View.INVISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.shareButton).getVisibility());
        assertTrue(points.lastModified() > 0);

        points.setLastModified(0);
        tap(a, Edit.class);
        assertEquals(View.VISIBLE, controls.getVisibility());
        drag(a.editFragment.glView);
        // Back while editing cancels instead of closing: the controls hide, the activity stays
        // open and the points file keeps time 0.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertFalse(a.isFinishing());
        assertEquals(0, points.lastModified());
    }
}
