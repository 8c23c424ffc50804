/*
 * Drives help and about by keys from the start screen: '8' then '5' opens help, '8' scrolls it one
 * step and '5' closes it. A second '8' and '5' shows the about form, whose confirm command must
 * bring back the canvas, unpaused and with screenState 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class HelpAboutTest {
    @Test
    public void helpOpensScrollsAndClosesThenAboutShowsTheFormAndReturns() throws Exception {
        Phone.start();
        Object canvas = Phone.canvas();
        Phone.press('8');
        Phone.press('5');
        assertTrue((Boolean) Phone.get(canvas, "helpVisible"));
        Phone.press('8');
        assertEquals(1, Phone.num(canvas, "helpScroll"));
        Phone.press('5');
        assertFalse((Boolean) Phone.get(canvas, "helpVisible"));

        Phone.press('8');
        Phone.press('5');
        Display display = Display.getDisplay(Phone.midlet);
        Object about = Phone.get(Phone.scene(), "aboutForm");
        Phone.waitUntil(() -> display.getCurrent() == about, 5000);
        Command back = (Command) Phone.get(Phone.scene(), "confirmCommand");
        // The command is fired straight through commandAction, with the about form as its source,
        // rather than by a key press.
        Phone.call(Phone.scene(), "commandAction", back, (Displayable) about);
        Phone.waitUntil(() -> display.getCurrent() == canvas, 5000);
        Phone.settle();
        assertFalse((Boolean) Phone.get(canvas, "paused"));
        assertEquals(5, Phone.num(Phone.scene(), "screenState"));
        assertSame(canvas, display.getCurrent());
    }
}
