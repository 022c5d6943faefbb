/*
 * Saves and restores an effect together with an integer monster effect id in a Properties file.
 * EffectFile's putEffect/store and load/getEffect helpers handle the shared part, and this class
 * adds one extra key.
 */
package ly.appt.monsterfy;

import java.util.Properties;

import ly.appt.blazar.EffectFile;
import ly.appt.model.Effect;

/**
 * The "effect" file of a monster creation: the effect and the monster effect id.
 */
public class MonsterfyEffectFile extends EffectFile {

    public int monster_effect;

    public MonsterfyEffectFile(Effect effect, int monster_effect) {
        super(effect, true);
        this.monster_effect = monster_effect;
    }

    @Override
    public void writeFile(String path) {
        Properties p = new Properties();
        putEffect(p, effect);
        // Written as a decimal string, which read parses back with Integer.parseInt; a non-numeric
        // value under this key makes read throw NumberFormatException.
        p.setProperty("monster_effect", String.valueOf(monster_effect));
        store(p, path);
    }

    /**
     * A missing or unreadable file reads as no effect and monster effect 0.
     */
    public static MonsterfyEffectFile read(String path) {
        Properties p = load(path);
        // The "0" default covers a file that has no monster_effect key.
        return new MonsterfyEffectFile(getEffect(p), Integer.parseInt(p.getProperty("monster_effect", "0")));
    }
}
