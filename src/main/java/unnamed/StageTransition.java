/*
 * Moves the player to the next stage once every required event and good has been recorded. execute
 * checks the conditions; failing any one marks the step done and stops. When saving is requested
 * it opens a confirmation dialog and waits for execute(int) to act on a key; otherwise it switches
 * at once. goToNextStage either shows a closing panel and exits the midlet, or records the new map
 * id and switches scene.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class StageTransition extends TaskStep
{
    private Vector enterConditions = new Vector();
    private Vector goalConditions = new Vector();
    private String nextStage;
    private boolean saveProgress;
    
    /**
     * The conditions string is split on ";"; an item containing "e:" is stored as an event
     * condition, otherwise an item containing "g:" is stored as a goods condition, and any other
     * item is ignored.
     */
    public StageTransition(String conditions, String nextStage, boolean saveProgress) {
        this.nextStage = nextStage;
        this.saveProgress = saveProgress;
        
        Vector vec = StringUtil.split(conditions, ";");
        
        for (int i = 0; i < vec.size(); ++i) {
            String condition = (String) vec.elementAt(i);
            
            if (condition.indexOf("e:") != -1) {
                enterConditions.addElement(condition.substring(3));
            }
            else if (condition.indexOf("g:") != -1) {
                goalConditions.addElement(condition.substring(2));
            }
        }
        
        // This type value is also passed to the confirmation dialog's setup call in execute.
        type = 'e';
    }
    
    public void execute() throws GameException {
        PlayerData player = Game.getInstance().progress;
        
        // Every event condition is checked before any goods condition; the first missing one ends
        // the step without a transition.
        for (int i = 0; i < enterConditions.size(); ++i) {
            if (!player.hasEvent((String) enterConditions.elementAt(i))) {
                done = true;
                return;
            }
        }
        
        for (int i = 0; i < goalConditions.size(); ++i) {
            if (!player.hasGood((String) goalConditions.elementAt(i))) {
                done = true;
                return;
            }
        }
        
        // 转换到下个关卡
        
        if (saveProgress) {
            // 弹出保存进度询问窗口
            MapScreen mapScreen = (MapScreen)Game.getInstance().gameScreen.currentScene;
            // The dialog is stored on the map screen so that execute(int) can find it again to
            // press its buttons.
            mapScreen.messageBox = new QuantityDialog();
            Screen.addWidget(mapScreen.messageBox);
            
            Image background = DebugLog.loadImage("confirm_bg.png");
            Image buttonImage = DebugLog.loadImage("confirm_button.png");
            
            mapScreen.messageBox.setup(
                    "请确认是否要保存进度",
                    10, 10,
                    background, 11, 11,
                    buttonImage, 32, 16,
                    buttonImage, 32, 16,
                    type, 0, 0, 20);
        }
        else {
            // Without the save prompt, the transition happens during this same call.
            goToNextStage();
        }                 
    }
    
    /**
     * @param key 用户输入的KEY
     */
    public void execute(int key) throws GameException {
        // A new store manager is created on every key press, even for keys that are ignored.
        PlayerData player = Game.getInstance().progress;
        RecordStoreManager rs = new RecordStoreManager();
        
        // Only keys 4 and 6 answer. Any other key returns early, so the dialog
        // stays up and no transition happens.
        switch (key) {
        case Canvas.KEY_NUM4:  // 保存进度
            ((MapScreen)Game.getInstance().gameScreen.currentScene)
                .messageBox.pressButton(0);            
            // mapId is set to the next stage before the save, so the saved data already names the
            // stage being entered.
            player.mapId = nextStage;
            // Progress is written to slot 2 as XML from PlayerData.toXml.
            rs.saveSlot(2,
                player.toXml());
            break;            
        case Canvas.KEY_NUM6:  // 不保存进度
            ((MapScreen)Game.getInstance().gameScreen.currentScene)
                .messageBox.pressButton(1);            
            break;
        default:
            return;
        }
        
        // Both answered keys reach this call, so the stage changes whether or not progress was
        // saved.
        goToNextStage();
    }
    
    private void goToNextStage() throws GameException {
        // This exact text marks the end of the game instead of a real stage id.
        if (nextStage.equals("to be continued")) {
            MainCanvas screen =
                Game.getInstance().gameScreen;
            
            PagedTextPanel endPanel = new PagedTextPanel();
            endPanel.anchor = 1;
            String[] lines = new String[4];
            lines[0] = "感谢使用青石游戏出品《女娲传》";
            lines[1] = "敬请关注青石游戏";
            lines[2] = "近期推出其他作品";
            lines[3] = "Email : support@games.example";
            endPanel.setLines(lines,
            null,                                   
            DebugLog.loadImage("txt_ud.png"),
            lines.length,
            12, 0,
            DebugLog.loadImage("confirm_bg.png"),
            11, 11);
            endPanel.show();
            
            try {
                // Blocks the calling thread for 10 seconds while the closing panel is shown, then
                // removes it and shuts down the midlet.
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
                InterruptedException e = ex;
                e.printStackTrace();
            }
            
            screen.removeWidget(endPanel);            
            screen.requestRender();
                        
            Game.getInstance().midlet.destroySafely();
            return;
        }
            
        // 其他关卡
                    
        System.gc();
        // The new map id is recorded on progress before the scene switch starts loading.
        Game.getInstance().progress.mapId = nextStage;
        Game.getInstance().gameScreen.switchScene(new XmlLoadTask("city2_5"));
    }
}
