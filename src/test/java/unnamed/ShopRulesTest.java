/*
 * Checks the town shop's rules on one town opened once for all tests, calling its menu action
 * directly instead of going through the dialogs. Each test first sets the player's money, since
 * money, goods and weapons carry over from test to test. It covers a buyer short of money, selling
 * a medicine's last unit, and how bought weapons are listed and described.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ShopRulesTest {
    private static Object town;
    private static Object player;

    @BeforeClass
    public static void openTheTown() throws Exception {
        town = Phone.toTown();
        player = Phone.progress();
    }

    private static Vector<?> list(Object target, String name) throws Exception {
        return (Vector<?>) Phone.get(target, name);
    }

    /** Runs the town's trade for the list entry, as confirming the quantity dialog does. */
    private static void trade(int kind, int menu, int index, int amount) throws Exception {
        Phone.locked(() -> {
            Phone.set(town, "tradeKind", kind);
            Phone.set(town, "amount", amount);
            return Phone.call(town, "handleMenuAction", menu, index);
        });
    }

    @Test
    public void aBuyerShortOfMoneyKeepsMoneyAndGoods() throws Exception {
        Phone.set(player, "money", 50);
        trade(0, 2, list(town, "medicineList").indexOf("102"), 1);
        assertEquals(50, Phone.num(player, "money"));
        assertEquals(-1, list(player, "goodNames").indexOf("102"));
        // The refusal is read from the first page of the confirm box's text.
        String told = String.join("", ((String[][]) Phone.get(town, "confirmBox.pageText"))[0]);
        assertTrue(told, told.contains("金钱不够"));
    }

    @Test
    public void sellingTheLastOfAMedicineRemovesItFromBothLists() throws Exception {
        Phone.set(player, "money", 100);
        trade(0, 2, list(town, "medicineList").indexOf("101"), 1);
        int index = list(player, "goodNames").indexOf("101");
        trade(0, 3, index, 1);
        assertEquals(-1, list(player, "goodNames").indexOf("101"));
        // goodNames and goodCounts are parallel lists, so removing a medicine must shorten both.
        assertEquals(list(player, "goodNames").size(), list(player, "goodCounts").size());
        // One "101" bought at 30 and sold back at 15 leaves 100 - 30 + 15 = 85.
        assertEquals(100 - 30 + 15, Phone.num(player, "money"));
    }

    @Test
    public void boughtWeaponsAreListedOneEachWithFullDurability() throws Exception {
        Phone.set(player, "money", 1000);
        int held = list(player, "weaponNames").size();
        // Buying two of weapon "3" adds two separate entries, at indexes held and held + 1, each
        // with its own wear.
        trade(1, 2, list(town, "equipmentList").indexOf("3"), 2);
        assertEquals(held + 2, list(player, "weaponWears").size());
        assertEquals(held, list(player, "weaponNames").indexOf("3"));
        int index = list(player, "weaponNames").lastIndexOf("3");
        assertEquals(held + 1, index);
        // The town is put into the state of its weapon list with the second bought weapon
        // selected. It is sent key code 53, the character code of '5', and the question it asks
        // must show durability 25.
        Phone.locked(() -> {
            Phone.set(town, "mode", 1);
            Phone.set(town, "subState", 3);
            Phone.call(town, "openMenu", 2);
            Phone.set(Phone.get(town, "listMenu"), "selectedIndex", index);
            return Phone.call(town, "onKey", 53);
        });
        String question = String.join("", (String[]) Phone.get(town, "choiceBox.lines"));
        assertTrue(question, question.contains("猎弓(耐久：25)"));
    }
}
