/*
 * Task step that shows one dialogue line spoken by a unit of the current map level, with its
 * portrait, and finishes when a closing key is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class RoleDialogItem extends TaskStep {
    private int index;
    private String label;
    private PagedTextPanel dialog;

    public RoleDialogItem(int index, String label) {
        this.label = label;
        this.index = index;
        this.type = 't';
    }

    @Override // unnamed.TaskStep
    public final void execute() throws GameException {
        this.dialog = new PagedTextPanel();
        Unit unit = (Unit) ((MapScreen) Game.getInstance().gameScreen.currentScene).level.units.elementAt(this.index);
        Image portraits = DebugLog.loadImage("role.png");
        int line_index = 0;
        // Portraits are 35x35 squares stacked vertically in role.png. The unit at index 0 uses row
        // 0 and other units pick a row by typeCode; '2' selects row 1 at y 35, and unlisted codes
        // fall back to row 0.
        if (this.index == 0) {
            line_index = 0;
        } else if (unit.typeCode == '1' || unit.typeCode == '3') {
            line_index = 2;
        } else if (unit.typeCode == '2') {
            line_index = 1;
        } else if (unit.typeCode == '5' || unit.typeCode == '6') {
            line_index = 3;
        } else if (unit.typeCode == '4') {
            line_index = 4;
        }
        this.dialog.setText(String.valueOf(unit.name) + ":" + this.label, Image.createImage(portraits, 0, line_index * 35, 35, 35, 0), ImageLoader.loadImage("txt_ud.png"), 2, 10, 0, ImageLoader.loadImage("confirm_bg.png"), 11, 11);
        this.dialog.show();
        Screen.addWidget(this.dialog);
    }

    @Override // unnamed.TaskStep
    public final void execute(int keyCode) {
        MainCanvas screen = Game.getInstance().gameScreen;
        // Keys 2 and 8 page back and forward, while 5, 7 and 9 close the dialog and finish the
        // step; other keys return without a repaint.
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                this.dialog.prevPage();
                break;
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM9:
                screen.removeWidget(this.dialog);
                this.done = true;
                break;
            case Canvas.KEY_NUM8:
                this.dialog.nextPage();
                break;
            default:
                return;
        }
        screen.requestRender();
    }
}
