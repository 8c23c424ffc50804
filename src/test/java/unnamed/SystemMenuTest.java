/*
 * Checks loading a save from the system menu in two cases. With the store emptied, the same player
 * object, scene and money stay. With a save in slot 2, a new player is built from it and the stage
 * map reopens.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class SystemMenuTest {
    /** The right soft key opens the system menu; its first entry, 读取存档, is confirmed. */
    private static void loadSaveFromTheSystemMenu() throws Exception {
        Object canvas = Phone.canvas();
        Display display = Display.getDisplay(Phone.midlet);
        Object menu = Phone.get(canvas, "mainMenu");
        // -7 is the key code used here for the right soft key; confirming waits until the display
        // has switched to the menu.
        Phone.press(-7);
        Phone.waitUntil(() -> display.getCurrent() == menu, 5000);
        // commandAction is called directly with the canvas's confirm command and the menu, as the
        // display would call it.
        Phone.call(canvas, "commandAction", (Command) Phone.get(canvas, "confirmCommand"), (Displayable) menu);
        Phone.waitUntil(() -> display.getCurrent() == canvas, 5000);
    }

    @Test
    public void loadingFromTheSystemMenuReturnsToTheSavedStageOrKeepsThePlayer() throws Exception {
        Object town = Phone.toTown();
        Object player = Phone.progress();
        Object store = Phone.type("RecordStoreManager").newInstance();
        // Emptying the store leaves nothing to load in the first case.
        Phone.call(store, "resetRecords");
        Phone.set(player, "money", 555);
        loadSaveFromTheSystemMenu();
        Phone.settle();
        assertSame(player, Phone.progress());
        assertSame(town, Phone.scene());
        assertEquals(555, Phone.num(player, "money"));

        // The save holds 1000 while the live player holds 555, so reading 1000 after loading shows
        // the save was read rather than the player kept.
        Phone.set(player, "money", 1000);
        Phone.call(store, "saveSlot", 2, Phone.call(player, "toXml"));
        Phone.set(player, "money", 555);
        loadSaveFromTheSystemMenu();
        Phone.waitUntil(() -> Phone.scene() != town && "MapScene".equals(Phone.sceneName()), 10000);
        assertNotSame(player, Phone.progress());
        assertEquals(1000, Phone.num(Phone.progress(), "money"));
        assertEquals("battle_1", Phone.get(Phone.progress(), "mapId"));
    }
}
