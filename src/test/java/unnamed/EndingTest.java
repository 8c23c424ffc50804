package unnamed;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class EndingTest {
    @Test
    public void theEndingDestroysTheMidlet() throws Exception {
        Phone.start();
        Object end = Phone.type("StageTransition").getConstructor(String.class, String.class, boolean.class)
                .newInstance("", "to be continued", false);
        Phone.locked(() -> Phone.call(end, "execute"));
        Phone.waitUntil(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != Phone.midlet, 5000);
        assertFalse((Boolean) Phone.get(Phone.canvas(), "running"));
    }
}
