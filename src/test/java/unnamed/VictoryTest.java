package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class VictoryTest {
    @Test
    public void killingTheLastEnemyRewardsSavesAndOpensTheNextStage() throws Exception {
        Object battle = Phone.toBattle();
        Phone.leadTurn(battle);
        Vector<?> units = (Vector<?>) Phone.get(battle, "level.units");
        Object last = units.elementAt(2);
        Object player = Phone.progress();
        int money = Phone.num(player, "money");
        Phone.locked(() -> {
            Object first = units.elementAt(1);
            Phone.place(battle, first, 9, 9);
            Phone.set(first, "damageTaken", Phone.get(first, "maxHealth"));
            Phone.placeLead(battle, 4, 5);
            Phone.place(battle, last, 4, 6);
            Phone.set(last, "damageTaken", (short) (Phone.num(last, "maxHealth") - 1));
            return null;
        });
        Phone.press('5');
        Phone.tap('4');
        Phone.press('5');
        Phone.press('8');
        Phone.tap('5');
        Phone.waitUntil(() -> Phone.num(player, "money") == money + 200, 10000);
        Phone.press('5');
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
