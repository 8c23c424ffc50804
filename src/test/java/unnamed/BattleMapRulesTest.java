/*
 * Checks the move range that BattleUtil.computeMoveRange marks on the map, read back through each
 * cell's "solid" field: a blocked cell and cells held by or lying behind other units stay out, and
 * open cells come in. The static battle and cells fields are shared by the helpers, so the test
 * must set both before it calls place or inMoveRange.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class BattleMapRulesTest {
    private static Object[][] cells;

    private static Object battle;

    private static void place(Object unit, int column, int row) throws Exception {
        Phone.place(battle, unit, column, row);
    }

    /**
     * A true "solid" on the cell counts as in range here.
     */
    private static boolean inMoveRange(int column, int row) throws Exception {
        return (Boolean) Phone.get(cells[column][row], "solid");
    }

    @Test
    public void moveRangeSkipsBlockedCellsAndStopsAtOtherUnits() throws Exception {
        battle = Phone.toBattle();
        Phone.leadTurn(battle);
        cells = (Object[][]) Phone.get(battle, "level.map.cells");
        Vector<?> units = (Vector<?>) Phone.get(battle, "level.units");
        Object lead = units.elementAt(0);
        // The placement and the range computation run in one Phone.locked call, so the asserts
        // below read the cells as that call left them.
        Phone.locked(() -> {
            place(lead, 4, 4);
            return Phone.call(Phone.type("BattleUtil"), "computeMoveRange", lead, false);
        });
        assertFalse("blocked cell", inMoveRange(4, 3));
        assertTrue(inMoveRange(4, 5));

        // With the lead at (0,2) and the other two units at (0,1) and (1,0), the corner cell (0,0)
        // is walled off.
        Phone.locked(() -> {
            place(lead, 0, 2);
            place(units.elementAt(1), 0, 1);
            place(units.elementAt(2), 1, 0);
            return Phone.call(Phone.type("BattleUtil"), "computeMoveRange", lead, false);
        });
        assertFalse("cell of another unit", inMoveRange(0, 1));
        assertFalse("cell behind the units", inMoveRange(0, 0));
        assertTrue(inMoveRange(1, 1));
    }
}
