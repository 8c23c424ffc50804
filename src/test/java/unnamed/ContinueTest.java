package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueLoadsTheSaveAndOpensTheStageMapAtTheSavedStageThenItsTown() throws Exception {
        Phone.start();
        Object player = Phone.type("PlayerData").newInstance();
        Object lead = Phone.type("UnitInfo").newInstance();
        Phone.set(lead, "name", "楚天平");
        Phone.set(lead, "typeCode", '1');
        Phone.set(lead, "weaponId", "2");
        Phone.set(player, "leadUnit", lead);
        Phone.set(player, "units", new java.util.Vector<Object>());
        // the sixth stage, whose node lies at the top of the stage map
        Phone.set(player, "mapId", "battle_6");
        Phone.set(player, "money", 777);
        Object store = Phone.type("RecordStoreManager").newInstance();
        Phone.call(store, "saveSlot", 2, Phone.call(player, "toXml"));
        Object menu = Phone.scene();
        Phone.call(menu, "initMenuMode");
        assertEquals(5, Phone.num(menu, "itemCount"));
        Phone.press('5');
        Phone.waitUntil(() -> "MapScene".equals(Phone.sceneName()), 20000);
        assertEquals("battle_6", Phone.get(Phone.progress(), "mapId"));
        assertEquals(777, Phone.num(Phone.progress(), "money"));
        // once the stage map is entered, its story ends with the arrow bouncing above the node
        Phone.settle();
        Phone.enterTown();
    }
}
