/*
 * Shows a long text in a paged text panel, moves to its next page, then shows a shorter text and
 * an empty one. There are no assertions: the test fails only if one of these calls throws.
 */
package unnamed;

import org.junit.Test;

public class TextPanelRulesTest {
    private static Object show(Object panel, String text) throws Exception {
        Object arrows = Phone.call(Phone.type("DebugLog"), "loadImage", "txt_ud.png");
        Object frame = Phone.call(Phone.type("DebugLog"), "loadImage", "confirm_bg.png");
        Phone.call(panel, "setText", text, null, arrows, 2, 10, 0, frame, 11, 11);
        return Phone.call(panel, "show");
    }

    @Test
    public void aPanelShowsAShorterTextAfterPagingAndAnEmptyOne() throws Exception {
        Phone.start();
        Object panel = Phone.type("PagedTextPanel").newInstance();
        Phone.locked(() -> {
            show(panel, "光天化日之下竟敢拦路抢劫，看剑！光天化日之下竟敢拦路抢劫，看剑！光天化日之下竟敢拦路抢劫，看剑！");
            Phone.call(panel, "nextPage");
            show(panel, "看剑！");
            return show(panel, "");
        });
    }
}
