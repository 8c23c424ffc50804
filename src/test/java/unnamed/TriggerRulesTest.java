package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        Object defeat = ((Object[]) Phone.get(battle, "level.triggers"))[1];
        Phone.locked(() -> {
            Phone.set(lead, "damageTaken", Phone.get(lead, "maxHealth"));
            assertTrue((Boolean) Phone.call(defeat, "evaluate"));
            assertFalse((Boolean) Phone.call(defeat, "evaluate"));
            Phone.set(lead, "damageTaken", (short) 0);
            return null;
        });
    }

    @Test
    public void aTransitionWithoutItsEventOrGoodDoesNotMoveOn() throws Exception {
        Class<?> transition = Phone.type("StageTransition");
        for (String condition : new String[] {"e: never_seen", "g:102"}) {
            Object step = transition.getConstructor(String.class, String.class, boolean.class)
                    .newInstance(condition, "battle_2", false);
            Phone.locked(() -> Phone.call(step, "execute"));
            assertTrue((Boolean) Phone.get(step, "done"));
            assertSame(battle, Phone.scene());
            assertEquals("battle_1", Phone.get(Phone.progress(), "mapId"));
        }
    }
}
