/*
 * Wins the first battle, passes its reward, presses '4' once the message box is up and goes
 * through the town into battle_2. Winning that battle must then replace the running MIDlet and
 * stop the canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EndingTest {
    @Test
    public void winningTheSecondBattleByKeysEndsTheGame() throws Exception {
        Object first = Phone.toBattle();
        Phone.fight(first);
        Phone.passReward(1000 + 200);
        Phone.waitUntil(() -> Phone.get(first, "messageBox") != null, 10000);
        Phone.press('4');
        Phone.enterTown();
        Object second = Phone.enterBattle();
        assertEquals("battle_2", Phone.get(Phone.progress(), "mapId"));
        Phone.fight(second);
        // The expected total is the first reward of 1200 plus 300 more.
        Phone.passReward(1000 + 200 + 300);
        Phone.waitUntil(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != Phone.midlet, 10000);
        assertFalse((Boolean) Phone.get(Phone.canvas(), "running"));
    }
}
