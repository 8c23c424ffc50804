/*
 * Sets the lead's damageTaken to its maxHealth and ends its turn, then expects the stage map with
 * mapId still "battle_1", so a defeat goes back to the same stage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefeatTest {
    @Test
    public void theDefeatTriggerReturnsToTheSameStage() throws Exception {
        Object battle = Phone.toBattle();
        Phone.leadTurn(battle);
        Object lead = Phone.get(Phone.progress(), "leadUnit");
        Phone.set(lead, "damageTaken", Phone.get(lead, "maxHealth"));
        Phone.leadWaits();
        Phone.waitUntil(() -> "MapScene".equals(Phone.sceneName()), 20000);
        assertEquals("battle_1", Phone.get(Phone.progress(), "mapId"));
    }
}
