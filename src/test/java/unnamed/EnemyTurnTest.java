package unnamed;

import java.util.Vector;

import org.junit.Test;

public class EnemyTurnTest {
    @Test
    public void anEnemyNextToTheLeadAttacksItOnItsTurn() throws Exception {
        Object battle = Phone.toBattle();
        Phone.leadTurn(battle);
        Vector<?> units = (Vector<?>) Phone.get(battle, "level.units");
        Object lead = units.elementAt(0);
        Phone.locked(() -> {
            Phone.placeLead(battle, 4, 5);
            Phone.place(battle, units.elementAt(1), 5, 5);
            Phone.place(battle, units.elementAt(2), 4, 6);
            Phone.set(lead, "damageTaken", (short) 0);
            return null;
        });
        Phone.press('5');
        Phone.tap('6');
        Phone.tap('5');
        // the enemies act on the frames after the lead's turn ends; waitUntil fails if none hits
        Phone.waitUntil(() -> Phone.num(lead, "damageTaken") > 0, 30000);
    }
}
