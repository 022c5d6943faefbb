/*
 * Checks MonsterfyModel with the editor opened on Wolf. It covers how effect codes map to content
 * type and name, the reveal actions drawn for each effect and a sound for each action, and the
 * fallback video parameters. It also covers change detection and the invite gate, which holds some
 * effects back until a horde count or a buy-all purchase allows them. The tests set static
 * ALAppController fields and preferences directly, so each step relies on the state that earlier
 * steps left.
 */
package ly.appt.monsterfy;

import android.view.View;

import com.valdenor.apps.livemonstercamera.R;
import com.valdenor.apps.livemonstercamera.storage.AppStorage;
import com.valdenor.apps.newphoto.NewPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import ly.appt.ALAppController;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.monsterfy.effects.BuyAll;
import ly.appt.monsterfy.effects.Ghost1;
import ly.appt.monsterfy.effects.Ghost2;
import ly.appt.monsterfy.effects.Vampire;
import ly.appt.monsterfy.effects.Wolf;

import static com.valdenor.apps.newphoto.EditorHarness.*;
import static ly.appt.monsterfy.MonsterfyModel.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonsterfyModelTest {

    private NewPhotoActivity a;
    private MonsterfyModel m;

    @Before
    public void setUp() {
        initStorage();
        a = openWith(new Wolf());
        m = (MonsterfyModel) a.editFragment.getModel();
    }

    /**
     * Sorts 40 draws so that index 0 is the lowest and index 39 the highest value seen; the checks
     * below test only these extremes.
     */
    private int[] actions(int effect) {
        m.monster_effect = effect;
        int[] drawn = new int[40];
        for (int i = 0; i < drawn.length; i++) drawn[i] = m.getRandomVideoAction();
        Arrays.sort(drawn);
        return drawn;
    }

    @Test
    public void effectGroupsGiveContentAndRevealActions() {
        assertEquals("Werewolf", ALAppController.currentContentType);
        assertEquals("werewolf_scratched_nose", ALAppController.currentContentName);
        assertEquals(10, ALAppController.currentMonsterType);
        assertEquals("Zombie", m.getContentType(ZOMBIE2));
        assertEquals("Werewolf", m.getContentType(WOLF4));
        assertEquals("Ghost", m.getContentType(GHOST2));
        assertEquals("Demon", m.getContentType(LIGHTNINGDEMON));
        // Codes outside the monster groups, here EDIT and BUYALL, give empty strings rather than
        // null.
        assertEquals("", m.getContentType(EDIT));
        assertEquals("werewolf_ghost_eye", m.getContentName(WOLF2));
        assertEquals("", m.getContentName(BUYALL));

        assertEquals(91, actions(DEVIL)[0]);
        assertEquals(90, actions(GHOST1)[39]);
        assertEquals(0, actions(EDIT)[39]);
        int[] medusa = actions(MEDUSA);
        assertTrue(medusa[0] >= 17 && medusa[39] <= 22);
        int[] insect = actions(INSECT);
        assertTrue(insect[0] >= 56 && insect[39] <= 64);
    }

    @Test
    public void everyMonsterHasASoundForEachRevealAction() {
        String dir = AppStorage.getBlazarDir() + "videosound/";
        // EDIT and BUYALL are skipped. No other effect may map a drawn action to the bare
        // directory plus .mp4, which is the path returned when no sound name matches, as action 34
        // shows below.
        for (Effect e : AppEffectFactory.getEffects()) {
            int mode = e.getEffectMode(true);
            if (mode == EDIT || mode == BUYALL) continue;
            // The sound lookup reads the controller's monster type, so the type is set from the
            // mode first; integer division drops the mode's last digit.
            ALAppController.currentMonsterType = mode / 10;
            for (int action : actions(mode)) {
                assertNotEquals(e + " " + action, dir + ".mp4", m.getVideoSoundPath(action));
            }
        }
        // Action 60 chooses its reveal sound by monster type: 150 gives robotify and 0 gives
        // zombify.
        ALAppController.currentMonsterType = 150;
        assertEquals(dir + "robotify_reveala.mp4", m.getVideoSoundPath(60));
        ALAppController.currentMonsterType = 0;
        assertEquals(dir + "zombify_reveala.mp4", m.getVideoSoundPath(60));
        assertEquals(dir + ".mp4", m.getVideoSoundPath(34));
    }

    /**
     * Reads private fields by name through reflection, so renaming currentVideoLength or
     * currentVideoDelay breaks these checks.
     */
    private void assertVideo(int action, int length) {
        m.setCurrentVideoParameters(action);
        assertEquals(length, (int) ReflectionHelpers.getField(m, "currentVideoLength"));
        assertEquals(0, (int) ReflectionHelpers.getField(m, "currentVideoDelay"));
    }

    @Test
    public void videoParametersFallBackToTheDefaults() {
        assertVideo(73, 20000);
        assertVideo(64, 10000);
        assertVideo(20, 6000);
        assertVideo(83, 6500);
    }

    @Test
    public void changeDetectionComparesWithTheSavedEffect() {
        assertFalse(m.didChangeEffect());
        m.setEffect(null);
        assertFalse(m.didChangeEffect());
        m.didEdit = true;
        // didEdit makes one call return true and is used up by that call; the next call returns
        // false.
        assertTrue(m.didChangeEffect());
        assertFalse(m.didChangeEffect());
        m.setEffect(new Vampire());
        idle();
        assertTrue(m.didChangeEffect());
        // Unlike didEdit, a different effect reads as changed on every call until the effect is
        // back to the saved Wolf.
        assertTrue(m.didChangeEffect());
        m.setEffect(new Wolf());
        idle();
        assertFalse(m.didChangeEffect());
    }

    @Test
    public void inviteGateOpensWithAHordeOrAPurchase() {
        // At the starting horde count, Ghost2 is gated: a dialog shows and the engine keeps WOLF.
        m.setEffect(new Ghost2());
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(WOLF, engineEffect(a));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ALAppController.numOfHorde = 2;
        m.setEffect(new Ghost2());
        idle();
        assertEquals(GHOST2, engineEffect(a));

        ALAppController.numOfHorde = 1;
        // The reset forgets the earlier dialog, so the dialog dismissed next must be the one this
        // Ghost1 choice raised.
        ShadowAlertDialog.reset();
        m.setEffect(new Ghost1());
        idle();
        // A horde of 1 does not unlock Ghost1, so the engine stays on GHOST2.
        assertEquals(GHOST2, engineEffect(a));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        assertEquals(View.VISIBLE, a.findViewById(R.id.invite_badge).getVisibility());
        // With the buy-all flag saved, Ghost1 goes through at a horde of 1, and the refreshed
        // scroll view hides both the invite badge and the BuyAll cell.
        ALAppController.getSharedPreference().edit().putBoolean("monsterfy_buyall", true).commit();
        m.setEffect(new Ghost1());
        idle();
        assertEquals(GHOST1, engineEffect(a));
        m.updateEffectsHorizontalScrollView();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.invite_badge).getVisibility());
        assertEquals(View.GONE, cell(a, BuyAll.class).getVisibility());
    }
}
