/*
 * Checks battle rules by setting unit fields and calling game methods under the game loop's lock,
 * not through keys. It covers what a kill does, levelling up, a worn-out weapon and which weapons
 * may be equipped. All tests share one battle, opened once on the lead's turn, and the lead is
 * element 0 of the level's units.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerTurnRulesTest {
    /**
     * These are set once in startTheBattle and shared by every test, so whatever a test changes on
     * a unit carries over to the next unless it puts the field back.
     */
    private static Object battle;
    private static Object lead;
    private static Vector<?> units;

    @BeforeClass
    public static void startTheBattle() throws Exception {
        battle = Phone.toBattle();
        Phone.leadTurn(battle);
        units = (Vector<?>) Phone.get(battle, "level.units");
        lead = units.elementAt(0);
    }

    @Test
    public void aKillRemovesTheTargetAndGivesExperience() throws Exception {
        Object enemy = units.elementAt(1);
        Phone.locked(() -> {
            Phone.place(battle, lead, 3, 3);
            Phone.place(battle, enemy, 3, 2);
            // Damage one short of maxHealth leaves the enemy one point from dead, so the attack
            // below kills it.
            Phone.set(enemy, "damageTaken", (short) (Phone.num(enemy, "maxHealth") - 1));
            // Starting from 0 experience lets the final exp be compared with the expected gain
            // alone.
            Phone.set(lead, "exp", 0);
            return Phone.call(Phone.type("BattleUtil"), "playAttack", lead, 3, 2, 1, 1);
        });
        assertTrue((Boolean) Phone.call(enemy, "isDead"));
        assertNull(Phone.get(Phone.cell(battle, 3, 2), "occupant"));
        // The expected gain is 33 times (5 + level difference) / 5 in integer arithmetic. Equal
        // levels give 33 * 5 / 5 = 33, and an enemy one level higher gives 33 * 6 / 5 = 39.
        assertEquals(33 * (5 + Phone.num(enemy, "level") - Phone.num(lead, "level")) / 5, Phone.num(lead, "exp"));
    }

    @Test
    public void hundredExperienceLevelsUpOnce() throws Exception {
        int level = Phone.num(lead, "level");
        Phone.locked(() -> {
            // 90 + 120 = 210, and the test expects one level gained with 110 left, so one addExp
            // call levels up at most once even when 110 is still over 100.
            Phone.set(lead, "exp", 90);
            return Phone.call(lead, "addExp", 120);
        });
        assertEquals(level + 1, Phone.num(lead, "level"));
        assertEquals(110, Phone.num(lead, "exp"));
    }

    @Test
    public void aWornOutWeaponCannotAttack() throws Exception {
        Phone.locked(() -> {
            // Wear 30 with actionStep 2 sets up the attempt. The test only checks that actionStep
            // did not reach 6.
            Phone.set(lead, "weaponWear", (byte) 30);
            Phone.set(lead, "actionStep", (byte) 2);
            Phone.call(battle, "tryAttack", lead);
            return null;
        });
        assertNotEquals(6, Phone.num(lead, "actionStep"));
        // Wear is set back to 0 so later tests that attack with the lead's weapon are not held
        // back by it.
        Phone.set(lead, "weaponWear", (byte) 0);
    }

    @Test
    public void onlyAWeaponOfTheUnitsClassCanBeEquipped() throws Exception {
        Object player = Phone.progress();
        Vector<?> names = (Vector<?>) Phone.get(player, "weaponNames");
        Phone.locked(() -> {
            // Weapon "3" is added to both parallel lists with wear 0 and offered to the lead. The
            // lead keeping "2" shows the offer was refused.
            Phone.call(names, "addElement", "3");
            Phone.call(Phone.get(player, "weaponWears"), "addElement", 0);
            return Phone.call(player, "replaceWeapon", names.size() - 1, lead);
        });
        assertEquals("2", Phone.get(lead, "weaponId"));
        Phone.locked(() -> {
            // Changing that entry to "1" makes it acceptable. The lead takes "1" and the entry
            // becomes the lead's old "2", so replaceWeapon swaps the two weapons.
            Phone.call(names, "setElementAt", "1", names.size() - 1);
            return Phone.call(player, "replaceWeapon", names.size() - 1, lead);
        });
        assertEquals("1", Phone.get(lead, "weaponId"));
        assertEquals("2", names.lastElement());
    }
}
