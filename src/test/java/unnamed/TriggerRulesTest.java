/*
 * Checks triggers and stage transitions on one battle opened once on the lead's turn. Trigger 1
 * fires only on its first evaluation, and a transition whose event or good condition is unmet
 * finishes without leaving the stage. A trigger added at run time plays its message after the lead
 * waits, and turns then go on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class TriggerRulesTest {
    private static Object battle;
    private static Object lead;

    @BeforeClass
    public static void startTheBattle() throws Exception {
        battle = Phone.toBattle();
        Phone.leadTurn(battle);
        lead = Phone.get(Phone.progress(), "leadUnit");
    }

    @Test
    public void aTriggerFiresOnce() throws Exception {
        // The test treats trigger 1 as the lead's defeat; damage equal to maxHealth gives it the
        // state it checks.
        Object defeat = ((Object[]) Phone.get(battle, "level.triggers"))[1];
        Phone.locked(() -> {
            Phone.set(lead, "damageTaken", Phone.get(lead, "maxHealth"));
            assertTrue((Boolean) Phone.call(defeat, "evaluate"));
            assertFalse((Boolean) Phone.call(defeat, "evaluate"));
            // The lead's damage is put back so the other tests sharing this battle still have a
            // living lead.
            Phone.set(lead, "damageTaken", (short) 0);
            return null;
        });
    }

    @Test
    public void aTransitionWithoutItsEventOrGoodDoesNotMoveOn() throws Exception {
        Class<?> transition = Phone.type("StageTransition");
        // Neither condition holds, since that event was never recorded and good "102" is not held.
        // The step must still finish while the scene and mapId stay as they were.
        for (String condition : new String[] {"e: never_seen", "g:102"}) {
            Object step = transition.getConstructor(String.class, String.class, boolean.class)
                    .newInstance(condition, "battle_2", false);
            Phone.locked(() -> Phone.call(step, "execute"));
            assertTrue((Boolean) Phone.get(step, "done"));
            assertSame(battle, Phone.scene());
            assertEquals("battle_1", Phone.get(Phone.progress(), "mapId"));
        }
    }

    @Test
    public void afterAnEventTheTurnGoesOnWithTheNextUnit() throws Exception {
        Object enemy = ((Vector<?>) Phone.get(battle, "level.units")).elementAt(1);
        Phone.leadTurn(battle);
        Phone.locked(() -> {
            Object level = Phone.get(battle, "level");
            Object[] given = (Object[]) Phone.get(level, "triggers");
            // The copy is one element longer and made with the array's own component type, so it
            // can be stored back in the level's typed field.
            Object[] triggers = (Object[]) Array.newInstance(given.getClass().getComponentType(), given.length + 1);
            System.arraycopy(given, 0, triggers, 0, given.length);
            // The new condition gets a message step as its first step. The test expects it to fire
            // once enemy 1 has fallen.
            Object felled = Phone.type("ActionCondition").getConstructor(char.class, byte.class, short.class)
                    .newInstance('d', (byte) 1, (short) 1);
            ((Object[]) Phone.get(felled, "steps"))[0] =
                    Phone.type("MessageStep").getConstructor(String.class).newInstance("bandit_felled");
            triggers[given.length] = felled;
            Phone.set(level, "triggers", triggers);
            // Damage equal to maxHealth fells the enemy without an attack.
            Phone.set(enemy, "damageTaken", Phone.get(enemy, "maxHealth"));
            return null;
        });
        // the lead waits; the event plays before the next unit, which must then act as itself
        Phone.leadWaits();
        // hasEvent turning true shows the message step ran. The second leadTurn then waits until
        // the turn has come round to the lead again.
        Phone.waitUntil(() -> (Boolean) Phone.call(Phone.progress(), "hasEvent", "bandit_felled"), 10000);
        Phone.leadTurn(battle);
    }
}
