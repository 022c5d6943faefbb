/*
 * Round-trips effect choices through one file in the app's cache directory: EffectFile stores an
 * effect with an isMale flag, MonsterfyEffectFile an effect with a monster_effect number, and each
 * read must give back the exact class written, not just an equal value. Every write reuses the
 * same path, so each read sees only the latest write.
 */
package ly.appt.blazar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ly.appt.ApptlyApplication;
import ly.appt.monsterfy.MonsterfyEffectFile;
import ly.appt.monsterfy.effects.Medusa;
import ly.appt.monsterfy.effects.Wolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFilesTest {

    @Test
    public void effectFilesRoundTripIncludingNoEffect() {
        String path = new File(ApptlyApplication.context().getCacheDir(), "effect").getPath();
        // Never written by the test, so reads of it take the no-file path and must still give a
        // null effect, and 0 for monster_effect.
        String missing = path + "-missing";

        new EffectFile(new Wolf(), false).writeFile(path);
        EffectFile e = EffectFile.read(path);
        assertEquals(Wolf.class, e.effect.getClass());
        assertFalse(e.isMale);
        new EffectFile(null, true).writeFile(path);
        e = EffectFile.read(path);
        assertNull(e.effect);
        assertTrue(e.isMale);
        assertNull(EffectFile.read(missing).effect);

        new MonsterfyEffectFile(new Medusa(), 1200).writeFile(path);
        MonsterfyEffectFile m = MonsterfyEffectFile.read(path);
        assertEquals(Medusa.class, m.effect.getClass());
        assertEquals(1200, m.monster_effect);
        new MonsterfyEffectFile(null, 0).writeFile(path);
        assertNull(MonsterfyEffectFile.read(path).effect);
        m = MonsterfyEffectFile.read(missing);
        assertNull(m.effect);
        assertEquals(0, m.monster_effect);
    }
}
