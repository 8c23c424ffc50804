/*
 * Checks the enemies' turn: an enemy placed next to the lead must hit it after the lead waits, and
 * an enemy out of reach must move down its column toward the lead in the corner. Both tests share
 * one battle, started once in startTheBattle, so each test places its units again.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnemyTurnTest {
    private static Object battle;
    private static Vector<?> units;

    @BeforeClass
    public static void startTheBattle() throws Exception {
        battle = Phone.toBattle();
        units = (Vector<?>) Phone.get(battle, "level.units");
    }

    @Test
    public void anEnemyNextToTheLeadAttacksItOnItsTurn() throws Exception {
        Phone.leadTurn(battle);
        Object lead = units.elementAt(0);
        Phone.locked(() -> {
            // The lead sits at (4,5) with enemies at (5,5) and (4,6) beside it, and damageTaken is
            // reset to 0 so that any rise shows a hit.
            Phone.placeLead(battle, 4, 5);
            Phone.place(battle, units.elementAt(1), 5, 5);
            Phone.place(battle, units.elementAt(2), 4, 6);
            Phone.set(lead, "damageTaken", (short) 0);
            return null;
        });
        Phone.leadWaits();
        // the enemies act on the frames after the lead's turn ends; waitUntil fails if none hits
        Phone.waitUntil(() -> Phone.num(lead, "damageTaken") > 0, 30000);
    }

    @Test
    public void anEnemyOutOfReachWalksTowardTheLeadInTheMapsCorner() throws Exception {
        Phone.leadTurn(battle);
        Object enemy = units.elementAt(1);
        Phone.locked(() -> {
            Phone.placeLead(battle, 0, 9);
            Phone.place(battle, enemy, 0, 2);
            Phone.place(battle, units.elementAt(2), 9, 0);
            // of the lead's neighbours only (0,8), in column 0, is free
            Phone.set(Phone.cell(battle, 1, 8), "kind", -1);
            Phone.set(Phone.cell(battle, 1, 9), "kind", -1);
            return Phone.call(Phone.type("BattleUtil"), "runAiTurn", enemy);
        });
        // The enemy started at row 2, so a larger row means it moved toward the lead at row 9.
        assertTrue("row " + Phone.num(enemy, "row"), Phone.num(enemy, "row") > 2);
    }
}
