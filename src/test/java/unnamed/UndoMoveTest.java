/*
 * Checks through key presses that a move can be undone: the lead unit starts at column 2, row 5,
 * is moved one row down, and key code -7 must put it back in its start cell as that cell's
 * occupant with the game canvas still shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class UndoMoveTest {
    @Test
    public void theBackKeyAfterAMovePutsTheUnitBack() throws Exception {
        Object battle = Phone.toBattle();
        Phone.leadTurn(battle);
        java.util.Vector<?> units = (java.util.Vector<?>) Phone.get(battle, "level.units");
        Object lead = units.elementAt(0);
        int column = 2;
        int row = 5;
        Phone.locked(() -> {
            Phone.place(battle, units.elementAt(1), 8, 2);
            Phone.place(battle, units.elementAt(2), 8, 8);
            return Phone.placeLead(battle, column, row);
        });
        Phone.press('5');
        Phone.tap('2');
        Phone.press('5');
        Phone.press('8');
        Phone.press('5');
        // Checked before undoing, so the later asserts prove a real move was reversed.
        assertEquals(row + 1, Phone.num(lead, "row"));
        Phone.press(-7);
        assertEquals(column, Phone.num(lead, "column"));
        assertEquals(row, Phone.num(lead, "row"));
        assertSame(lead, Phone.get(Phone.cell(battle, column, row), "occupant"));
        assertSame(Phone.canvas(), Display.getDisplay(Phone.midlet).getCurrent());
    }
}
