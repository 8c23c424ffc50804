/*
 * Adds a fixed amount of silver to the player's money and shows a text panel announcing it. A
 * later key closes the panel, marks the step done and repaints. execute() must run before
 * execute(int), because the dialog it removes is created there.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class SilverReward extends TaskStep {
   private int amount;
   private PagedTextPanel dialog;

   public SilverReward(int amount) {
      this.amount = amount;
   }

   public final void execute() throws GameException {
      PlayerData progress = Game.getInstance().progress;
      progress.money += this.amount;
      this.dialog = new PagedTextPanel();
      this.dialog.setText((new StringBuffer()).append("得到").append(this.amount).append("银子").toString(), null, DebugLog.loadImage("txt_ud.png"), 2, 10, 0, DebugLog.loadImage("confirm_bg.png"), 11, 11);
      this.dialog.show();
      Screen.addWidget(this.dialog);
   }

   public final void execute(int key) {
      MainCanvas canvas;
      // Keys 5, 7 and 9 close the dialog, and any other key is ignored.
      switch(key) {
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM9:
         canvas = Game.getInstance().gameScreen;
         canvas.removeWidget(this.dialog);
         this.done = true;
         canvas.requestRender();
      default:
      }
   }
}
