/*
 * Checks the opening once the battle starts: the first three units stand on fixed target cells,
 * each target cell's occupant is that same unit, and the progress has recorded "battle1_start".
 * The test then waits up to 10 s for the battle state to reach 2 or 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BattleOpeningTest {
    @Test
    public void theOpeningPlacesEachUnitOnItsTargetAndRecordsItsEvent() throws Exception {
        Object battle = Phone.toBattle();
        Phone.locked(() -> {
            check(battle);
            return null;
        });
        // Either state ends the wait; if neither comes within 10000 ms, the test fails.
        Phone.waitUntil(() -> Phone.num(battle, "state") == 2 || Phone.num(battle, "state") == 3, 10000);
    }

    private static void check(Object battle) throws Exception {
        Vector<?> units = (Vector<?>) Phone.get(battle, "level.units");
        Object[][] cells = (Object[][]) Phone.get(battle, "level.map.cells");
        int[][] targets = {{2, 5}, {6, 4}, {7, 6}};
        for (int i = 0; i < targets.length; i++) {
            Object unit = units.elementAt(i);
            assertEquals(targets[i][0], Phone.num(unit, "column"));
            assertEquals(targets[i][1], Phone.num(unit, "row"));
            assertSame(unit, Phone.get(cells[targets[i][0]][targets[i][1]], "occupant"));
        }
        assertTrue((Boolean) Phone.call(Phone.progress(), "hasEvent", "battle1_start"));
    }
}
