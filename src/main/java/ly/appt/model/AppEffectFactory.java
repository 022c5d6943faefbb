/*
 * Supplies the effects strip's contents as one array whose order is the order of the cells.
 */
package ly.appt.model;

import ly.appt.monsterfy.effects.Alien;
import ly.appt.monsterfy.effects.Bride;
import ly.appt.monsterfy.effects.BuyAll;
import ly.appt.monsterfy.effects.Clown;
import ly.appt.monsterfy.effects.Cyclops;
import ly.appt.monsterfy.effects.Cyclops1;
import ly.appt.monsterfy.effects.Demon;
import ly.appt.monsterfy.effects.Devil;
import ly.appt.monsterfy.effects.Edit;
import ly.appt.monsterfy.effects.Ghost;
import ly.appt.monsterfy.effects.Ghost1;
import ly.appt.monsterfy.effects.Ghost2;
import ly.appt.monsterfy.effects.Ghoul;
import ly.appt.monsterfy.effects.Insect;
import ly.appt.monsterfy.effects.LightningDemon;
import ly.appt.monsterfy.effects.Medusa;
import ly.appt.monsterfy.effects.Puppet;
import ly.appt.monsterfy.effects.Robot;
import ly.appt.monsterfy.effects.Vampire;
import ly.appt.monsterfy.effects.Wolf;
import ly.appt.monsterfy.effects.Wolf2;
import ly.appt.monsterfy.effects.Wolf4;
import ly.appt.monsterfy.effects.Zombie0;
import ly.appt.monsterfy.effects.Zombie2;

public class AppEffectFactory {

    /**
     * The strip, left to right: the free effects, the sold ones, Edit, and BuyAll last, since
     * MonsterfyModel.scrollToStore takes the last entry as the store. Zombie0 (mode 0) comes first,
     * the entry a model with no effect yet stands on.
     */
    public static Effect[] getEffects() {
        // Each call builds new instances, so callers that compare entries have to match them by
        // class, as setSelectedEffect does. The array has 24 entries, with Edit at index 22 and
        // BuyAll at index 23.
        return new Effect[] {
                new Zombie0(), new Zombie2(), new Wolf(), new Wolf2(), new Wolf4(), new Vampire(),
                new Ghost(), new Ghost1(), new Ghost2(), new Puppet(), new Cyclops(), new Bride(),
                new Demon(),
                new Ghoul(), new Devil(), new Insect(), new Cyclops1(), new Clown(), new Medusa(),
                new LightningDemon(), new Alien(), new Robot(),
                new Edit(),
                new BuyAll()
        };
    }
}
