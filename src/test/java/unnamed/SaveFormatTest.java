/*
 * Builds a PlayerData with a lead, one follower and one entry in each event, goods and weapon
 * list. It writes the data with toXml, loads the text into a fresh PlayerData and compares every
 * part. This test uses the game's classes directly, without the emulator or reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class SaveFormatTest {
    /**
     * Every field gets a value other than its default, including one skill level and one skill exp
     * slot, so a field dropped on save or load shows up as a mismatch.
     */
    private static UnitInfo unit(String name, char type) {
        UnitInfo unit = new UnitInfo();
        unit.name = name;
        unit.typeCode = type;
        unit.weaponId = "2";
        unit.level = 3;
        unit.maxHealth = 21;
        unit.damageTaken = 4;
        unit.skillLevels[2] = 1;
        unit.skillExp[5] = 40;
        unit.exp = 66;
        return unit;
    }

    @Test
    public void playerAndUnitsLoadBackAsTheyWereSaved() throws Exception {
        PlayerData player = new PlayerData();
        player.mapId = "battle_2";
        player.money = 345;
        player.leadUnit = unit("楚天平", '1');
        player.units = new Vector();
        player.units.addElement(unit("随从", '2'));
        player.events.addElement("battle1_start");
        player.goodNames.addElement("101");
        player.goodCounts.addElement(new Integer(3));
        player.weaponNames.addElement("3");
        player.weaponWears.addElement(new Integer(5));

        PlayerData loaded = new PlayerData();
        loaded.load(player.toXml());

        assertEquals("battle_2", loaded.mapId);
        assertEquals(345, loaded.money);
        // Units are compared by their serialize text; exp and one skill level are also checked by
        // value below.
        assertEquals(player.leadUnit.serialize(), loaded.leadUnit.serialize());
        assertEquals(1, loaded.units.size());
        assertEquals(((UnitInfo) player.units.elementAt(0)).serialize(), ((UnitInfo) loaded.units.elementAt(0)).serialize());
        assertEquals(66, loaded.leadUnit.exp);
        assertEquals(1, loaded.leadUnit.skillLevels[2]);
        assertEquals(player.events, loaded.events);
        assertEquals(player.goodNames, loaded.goodNames);
        assertEquals(player.goodCounts, loaded.goodCounts);
        assertEquals(player.weaponNames, loaded.weaponNames);
        assertEquals(player.weaponWears, loaded.weaponWears);
    }
}
