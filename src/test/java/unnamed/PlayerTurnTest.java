/*
 * Plays one attack through the keys. It places the lead at (4,4), one enemy at (6,4) and the other
 * unit far off at (8,8), moves the lead one cell right, then attacks the enemy to its right. It
 * checks the damage taken and one point of weapon wear.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

public class PlayerTurnTest {
    @Test
    public void theLeadMovesThenAttacksAnEnemyInRange() throws Exception {
        Object battle = Phone.toBattle();
        Phone.leadTurn(battle);
        Vector<?> units = (Vector<?>) Phone.get(battle, "level.units");
        Object lead = units.elementAt(0);
        Object enemy = units.elementAt(1);
        Phone.locked(() -> {
            Phone.place(battle, enemy, 6, 4);
            Phone.place(battle, units.elementAt(2), 8, 8);
            Phone.placeLead(battle, 4, 4);
            // With luck at 0, the hit is expected to equal exactly what calculateDamage returns.
            Phone.set(lead, "luck", (short) 0);
            // the lead's sword fells a bandit with one blow; a sturdier one keeps the damage
            Phone.set(enemy, "maxHealth", (short) 40);
            return null;
        });
        // calculateDamage gives the damage as a negative short, so it is negated here.
        int damage = -((Short) Phone.call(enemy, "calculateDamage", lead));
        int before = Phone.num(enemy, "damageTaken");

        // Key 5 opens the menu, 2 then 5 takes the move entry, 6 moves the cursor to (5,4) and 5
        // confirms, the same keys Phone.fight uses.
        Phone.press('5');
        Phone.tap('2');
        Phone.press('5');
        Phone.press('6');
        Phone.press('5');
        assertSame(lead, Phone.get(Phone.cell(battle, 5, 4), "occupant"));

        Phone.tap('4');
        Phone.press('5');
        Phone.press('6');
        Phone.press('5');
        assertEquals(before + damage, Phone.num(enemy, "damageTaken"));
        assertEquals(1, Phone.num(lead, "weaponWear"));
    }
}
