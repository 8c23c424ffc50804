/*
 * After start, pressing '2' and then '5' must end the MIDlet within 5 s and leave the canvas no
 * longer running.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Phone.start();
        Object canvas = Phone.canvas();
        Phone.press('2');
        Phone.press('5');
        Phone.waitUntil(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != Phone.midlet, 5000);
        assertFalse((Boolean) Phone.get(canvas, "running"));
    }
}
