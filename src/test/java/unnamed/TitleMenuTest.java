/*
 * Checks the title menu's item count before and after a save exists in slot 2. Key 8 must step the
 * selection through 1, 2, 3 and back to 0 over four items, and initMenuMode is called again to
 * recount.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest {
    @Test
    public void menuShowsFourItemsWithoutSaveAndFiveWithOneAndKey8Wraps() throws Exception {
        Phone.start();
        Object menu = Phone.scene();
        assertEquals("TitleScreen", menu.getClass().getSimpleName());
        assertEquals(4, Phone.num(menu, "itemCount"));
        for (int i = 1; i <= 4; i++) {
            Phone.press('8');
            assertEquals(i % 4, Phone.num(menu, "selectedIndex"));
        }
        Object store = Phone.type("RecordStoreManager").newInstance();
        Phone.call(store, "saveSlot", 2, "<player/>");
        Phone.call(menu, "initMenuMode");
        assertEquals(5, Phone.num(menu, "itemCount"));
    }
}
