/*
 * Starts the game, confirms the title menu's first choice with key 5 and waits for the stage map.
 * Then it checks what was saved to slot 2, the lead unit's name and weapon, and that the map is
 * still in mode 100, the story state that Phone.enterTown taps through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameSavesThePlayerAndOpensTheStageMap() throws Exception {
        Phone.start();
        Phone.press('5');
        Phone.waitUntil(() -> "MapScene".equals(Phone.sceneName()), 20000);
        Object store = Phone.type("RecordStoreManager").newInstance();
        Phone.call(store, "loadSlot", 2);
        String saved = (String) Phone.get(store, "value");
        // Both checks share one assertTrue, so a failure prints the whole saved text.
        assertTrue(saved, saved.contains("mapid=\"battle_1\"") && saved.contains("money=\"1000\""));
        Object lead = Phone.get(Phone.progress(), "leadUnit");
        assertEquals("楚天平", Phone.get(lead, "name"));
        assertEquals("2", Phone.get(lead, "weaponId"));
        assertEquals(100, Phone.num(Phone.scene(), "mode"));
    }
}
