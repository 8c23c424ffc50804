/*
 * Shops by keys alone from the town's top menu. It buys two of medicine "101" at 30 each from
 * 1000, then sells one back at 15, checking money and the held count after each step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class ShopTest {
    @Test
    public void buyTwoMedicinesThenSellOneBack() throws Exception {
        Object town = Phone.toTown();
        Object player = Phone.progress();
        Phone.press('5');
        assertEquals(3, Phone.num(town, "mode"));
        Phone.press('5');
        int index = ((Vector<?>) Phone.get(town, "medicineList")).indexOf("101");
        for (int i = 0; i < index; i++) {
            Phone.press('8');
        }
        Phone.press('5');
        // Key 2 brings the quantity to 2, checked next, and 4 then confirms the trade.
        Phone.press('2');
        assertEquals(2, Phone.num(town, "choiceBox.count"));
        Phone.press('4');
        assertEquals(1000 - 2 * 30, Phone.num(player, "money"));
        assertEquals("101", ((Vector<?>) Phone.get(player, "goodNames")).elementAt(0));
        assertEquals(2, ((Vector<?>) Phone.get(player, "goodCounts")).elementAt(0));

        Phone.press('5');
        Phone.press('8');
        Phone.press('5');
        Phone.press('5');
        Phone.press('4');
        assertEquals(940 + 15, Phone.num(player, "money"));
        assertEquals(1, ((Vector<?>) Phone.get(player, "goodCounts")).elementAt(0));
    }
}

