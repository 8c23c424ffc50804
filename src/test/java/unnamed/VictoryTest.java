/*
 * Wins the first battle by keys and checks that pressing '4' on the message box opens the battle_2
 * map, with that map id and the new money saved in slot 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VictoryTest {
    @Test
    public void winningTheFirstBattleByKeysRewardsSavesAndOpensTheNextStage() throws Exception {
        Object battle = Phone.toBattle();
        Object player = Phone.progress();
        // Read before fighting, so the reward can be checked as this amount plus 200.
        int money = Phone.num(player, "money");
        Phone.fight(battle);
        Phone.passReward(money + 200);
        Phone.waitUntil(() -> Phone.get(battle, "messageBox") != null, 10000);
        Phone.press('4');
        Phone.waitUntil(() -> "MapScene".equals(Phone.sceneName()), 10000);
        assertEquals("battle_2", Phone.get(player, "mapId"));
        Object store = Phone.type("RecordStoreManager").newInstance();
        Phone.call(store, "loadSlot", 2);
        String saved = (String) Phone.get(store, "value");
        assertTrue(saved, saved.contains("mapid=\"battle_2\"") && saved.contains("money=\"" + (money + 200) + "\""));
    }
}
