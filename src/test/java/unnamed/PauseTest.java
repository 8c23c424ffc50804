/*
 * Hides the canvas to pause the game and shows it again after 1.5 seconds, which must leave it
 * paused. The first key only resumes play, and the next key, 8, moves the title menu's selection
 * to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void hidingPausesAndOneKeyResumes() throws Exception {
        Phone.start();
        Object canvas = Phone.canvas();
        Phone.call(canvas, "hideNotify");
        assertTrue((Boolean) Phone.get(canvas, "paused"));
        Thread.sleep(1500);
        Phone.call(canvas, "showNotify");
        assertTrue((Boolean) Phone.get(canvas, "paused"));
        Phone.press('1');
        assertFalse((Boolean) Phone.get(canvas, "paused"));
        Phone.press('8');
        assertEquals(1, Phone.num(Phone.scene(), "selectedIndex"));
    }
}
