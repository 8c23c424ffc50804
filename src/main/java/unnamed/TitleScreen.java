/*
 * Runs the title menu. Construction or enter shows a splash box, then state 5 builds a
 * sky-gradient background once and adds it as a sprite. State 5 also reads save slot 2 to decide
 * whether the menu has four or five entries. In state 5, onKey both animates the clouds and cursor
 * and handles menu keys, so drawing advances only as often as onKey is called. Entries lead to
 * state 10 (new game) or 11 (load game), set the help flag, open an about form (state 13) or exit,
 * and closing the form through commandAction returns to state 5 with the cached background.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * 主菜单屏幕类,完成初始设置并播放动画
 *
 * @see Screen
 */
public final class TitleScreen extends Screen implements CommandListener {

    /**
     * 地形起点Y坐标
     */
    private int groundY;
    /**
     * When true, state 5 skips rebuilding the background and reloading the cloud and UI images; it
     * is set on return from the about or return form.
     */
    private boolean backgroundCached = false;
    /**
     * X of the slow cloud layer (cloudImage1), moved left 1 pixel per redraw.
     */
    private int cloudX;
    /**
     * X of the fast cloud layer (cloudImage2), moved left 2 pixels per redraw; it starts at the
     * screen width so it enters from the right.
     */
    private int cloudOffsetX;
    /**
     * Left edge of the UI strip, set to 0; both cloud wrap limits are computed from it.
     */
    private int edgeX;
    /**
     * Current menu entry, kept in 0 to itemCount - 1 by the up and down keys.
     */
    private int selectedIndex = 0;
    /**
     * 4 without a save in slot 2, 5 with one; in the five-item menu index 0 leads to state 11.
     */
    private int itemCount = 0;

    /**
     * 按钮精灵类
     */
    private Sprite cursorSprite = null;
    private Sprite groundSprite;
    private Sprite leftCloud = new Sprite(
            DebugLog.loadImage("yun3.png"), 20, 12);
    private Sprite rightCloud = new Sprite(
            DebugLog.loadImage("yun3.png"), 20, 12);
    private Image cloudImage2;
    private Image cloudImage1;
    private Image uiImage;
    private Image backgroundImage;
    /*
     * 分页类
     */
    private PagedTextPanel handler;

    private Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_LARGE);
    /**
     * Replaced by a CANCEL command when the about form opens; restoreScreen removes whichever
     * instance is current.
     */
    private Command confirmCommand = new Command("确定", Command.OK, 1);
    /**
     * 0, 5, 10 and 11 are entered through setScreenState; 13 is assigned directly while the about
     * form is shown.
     */
    private int screenState;
    /**
     * Counts onKey calls in state 5; it sets the redraw rate and the side clouds' pulse.
     */
    private int frameCounter = 0;

    private Form returnForm;
    private Form aboutForm;

    /**
     * 构造器，设置画面层级，状态
     */
    public TitleScreen() {
        super();
        super.layer = 1;
        // Starts the splash-then-menu sequence at once, so the menu images load during
        // construction.
        this.setScreenState(0);
    }

    public final void release() {

    }

    /**
     * Keys are handled only in state 5, and other states ignore input. Each call counts a frame,
     * and the repaint runs before the key is processed.
     */
    public final void onKey(int argKeyCode) {
        Graphics g;

        switch (this.screenState) {

            case 5:
                g = Game.getInstance().getGraphics();
                // Redraws on every fourth call: background, both cloud layers, UI strip, then the
                // cursor group, then a flush.
                if (this.frameCounter % 4 == 0) {

                    g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(cloudImage2, cloudOffsetX, groundY + 8, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(cloudImage1, cloudX, groundY + 24 + 5, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(uiImage, edgeX, groundY, Graphics.TOP | Graphics.LEFT);

                    // A cloud layer wraps to just past the right end of the UI strip once it has
                    // fully left the left edge: with edgeX 0 and a 100-pixel-wide image, cloudX
                    // jumps once it drops below -100.
                    cloudX = cloudX < (edgeX - cloudImage1.getWidth()) ? edgeX
                            + uiImage.getWidth() : cloudX - 1;
                    cloudOffsetX = cloudOffsetX < (edgeX - cloudImage2
                            .getWidth()) ? edgeX + uiImage.getWidth()
                            : cloudOffsetX - 2;

                    // The cursor group is centred: on a 176-wide screen with 20-wide cloud frames,
                    // x = 88 - 20 - 10 = 58, the cursor starts at 78 and the right cloud at 58 + 4
                    // + 20 + 56 = 138.
                    int x = (getWidth() / 2 - this.leftCloud.getWidth() - 10);
                    // Puts the cursor's bottom 2 pixels above half of the screen height plus the
                    // UI strip height.
                    int y = (getHeight() + uiImage.getHeight()) / 2
                            - cursorSprite.getHeight() - 2;

                    // Redraws happen only at counts divisible by 4, so every other redraw is also
                    // divisible by 8 and spreads both clouds 2 pixels outward, making them pulse.
                    leftCloud.setPosition(x - 4
                            - (this.frameCounter % 8 == 0 ? 2 : 0), y);
                    rightCloud.setPosition(x
                            + 4
                            + (this.frameCounter % 8 == 0 ? 2 : 0)
                            + leftCloud.getWidth()
                            + cursorSprite.getWidth(), y);
                    this.leftCloud.paint(g);
                    this.rightCloud.setTransform(Sprite.TRANS_MIRROR);
                    this.rightCloud.paint(g);
                    this.cursorSprite.setPosition(x
                            + this.leftCloud.getWidth(), y);
                    // The cursor sprite holds all entries as frames; a four-item menu starts one
                    // frame later, using frames 1 to 4, while the five-item menu uses 0 to 4.
                    this.cursorSprite
                            .setFrame(this.itemCount == 4 ? selectedIndex + 1
                                    : selectedIndex);
                    this.cursorSprite.paint(g);

                    flushScreen();
                }
                this.frameCounter++;

                // Key 2 moves up, 8 moves down, 4 and 6 page the handler, and 5, 7 and 9 select.
                switch (argKeyCode) {
                    case 1:
                    case Canvas.KEY_NUM2:
                        // Moving up wraps from the first entry to the last: index 0 with 5 items
                        // gives 5 - 1 = 4.
                        selectedIndex = ((selectedIndex - 1) < 0 ? itemCount
                                : selectedIndex) - 1;
                        // Both side clouds advance their animation frame on each move.
                        this.leftCloud.nextFrame();
                        this.rightCloud.nextFrame();
                        break;
                    case 8:
                    case Canvas.KEY_NUM5:
                    case Canvas.KEY_NUM7:
                    case Canvas.KEY_NUM9:

                        // Both branches offer the same actions, but the five-item list puts load
                        // game at index 0, so every other action sits one index higher than in the
                        // four-item list.
                        if (itemCount == 5) {
                            switch (selectedIndex) {

                                case 0:
                                    // goBack passes state 5 to restoreScreen, which has no case
                                    // for it, so only the following state change takes effect.
                                    this.goBack();
                                    this.setScreenState(11);
                                    break;
                                case 1:
                                    this.goBack();
                                    this.setScreenState(10);
                                    break;
                                case 2:
                                    // Only raises the help flag on the game screen; the title
                                    // stays in state 5.
                                    Game.getInstance().gameScreen.helpVisible = true;
                                    break;
                                case 3:
                                    this.aboutForm = new Form("关  于");

                                    this.aboutForm.append("示例科技");
                                    this.aboutForm.append("客服电话");

                                    this.aboutForm.append("电话：000-00000000");
                                    this.aboutForm.append("e-mail：");
                                    this.aboutForm.append("support@studio.example");
                                    this.aboutForm
                                            .append("示例工作室致力于成为中国手机先锋公司.");

                                    this.aboutForm
                                            .append("MSN  : studio@mail.example");
                                    this.aboutForm
                                            .append("Email : studio@mail.example");

                                    // The OK command is swapped for a CANCEL one because
                                    // commandAction in state 13 reacts only to CANCEL.
                                    this.confirmCommand = null;
                                    this.confirmCommand = new Command("返回",
                                            Command.CANCEL, 1);

                                    this.aboutForm.addCommand(this.confirmCommand);

                                    // Set before the display switches from the game screen to the
                                    // form.
                                    Game.getInstance().gameScreen.skipResume = true;

                                    Display.getDisplay(Game.getInstance().midlet)
                                            .setCurrent(this.aboutForm);

                                    this.aboutForm.setCommandListener(this);

                                    // Assigned directly rather than through setScreenState, so no
                                    // state-entry work runs, and onKey ignores keys until the form
                                    // closes.
                                    this.screenState = 13;
                                    break;
                                case 4:
                                    Game.getInstance().midlet.destroySafely();
                                    break;
                            }
                        } else if (itemCount == 4) {
                            switch (selectedIndex) {

                                case 0:

                                    this.goBack();
                                    this.setScreenState(10);

                                    break;
                                case 1:

                                    Game.getInstance().gameScreen.helpVisible = true;
                                    break;
                                case 2:
                                    this.aboutForm = new Form("关  于");

                                    this.aboutForm.append("示例科技");
                                    this.aboutForm.append("客服电话");

                                    this.aboutForm.append("电话：000-00000000");
                                    this.aboutForm.append("e-mail：");
                                    this.aboutForm.append("support@studio.example");
                                    this.aboutForm
                                            .append("示例工作室致力于中国手机游戏先锋公司");
                                    this.aboutForm
                                            .append("游戏建议：e-mail:studio@mail.example");

                                    this.confirmCommand = null;
                                    this.confirmCommand = new Command("返回",
                                            Command.CANCEL, 1);

                                    this.aboutForm.addCommand(this.confirmCommand);

                                    Game.getInstance().gameScreen.skipResume = true;
                                    Display.getDisplay(Game.getInstance().midlet)
                                            .setCurrent(this.aboutForm);

                                    this.aboutForm.setCommandListener(this);

                                    this.screenState = 13;
                                    break;
                                case 3:
                                    Game.getInstance().midlet.destroySafely();
                                    break;
                            }
                        }
                        break;
                    case Canvas.KEY_NUM8:
                        // Moving down wraps with modulo: index 4 of 5 goes to 0.
                        selectedIndex = (selectedIndex + 1) % itemCount;
                        this.leftCloud.nextFrame();
                        this.rightCloud.nextFrame();
                        break;
                    case Canvas.KEY_NUM4:
                        // Paging is skipped while handler is null.
                        if (this.handler != null) {
                            this.handler.prevPage();
                        }
                        break;
                    case Canvas.KEY_NUM6:
                        if (this.handler != null) {
                            this.handler.nextPage();
                        }
                        break;
                }

                break;
        }
    }

    /**
     * Always false, so the title screen never reports itself finished.
     */
    public final boolean isDone() {
        return false;
    }

    /**
     * Re-entering the title rebuilds the sine table and restarts from the splash state.
     */
    public final void enter() {
        Game.getInstance().initSineTable();
        this.setScreenState(0);
    }

    /**
     * 信息栏提示绘制
     */

    private void drawMessageBox(byte boxType) {
        // Clears a fixed 176 by 208 area and centres the image in it, whatever the real screen
        // size: a 100 by 60 image lands at (38, 74). Type 2 shows chmbox.png, any other value
        // chm.png.
        Graphics graphics = getGraphics();
        graphics.setFont(this.menuFont);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, 176, 208);
        String imgPath = null;

        if (boxType == 1) {
            imgPath = "chm.png";
        } else if (boxType == 2) {
            imgPath = "chmbox.png";
        } else {
            imgPath = "chm.png";
        }
        graphics.drawImage(DebugLog.loadImage(imgPath), (176 - DebugLog
                .loadImage(imgPath).getWidth()) / 2, (208 - DebugLog
                .loadImage(imgPath).getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        flushScreen();

    }

    /**
     * 根据存档设置菜单项数和菜单文字精灵
     */
    private void initMenuMode() {
        // Slot 2 holds the progress saved by state 10; the text "null" is treated as no save.
        RecordStoreManager rs = new RecordStoreManager();

        try {
            rs.loadSlot(2);
            // 无存档时只有四个菜单项
            if (rs.value.equals("null")) {
                this.itemCount = 4;
                this.cursorSprite = new Sprite(DebugLog.loadImage("zi.png"),
                        56, 11);
            } else {
                this.itemCount = 5;
                this.cursorSprite = new Sprite(DebugLog.loadImage("zi.png"),
                        56, 11);
            }

        } catch (GameException e) {
            e.printStackTrace();
            // A failed read is treated like an empty slot.
            this.itemCount = 4;
            this.cursorSprite = new Sprite(DebugLog.loadImage("zi.png"),
                    56, 11);
        }
    }

    /**
     * Stores the state and runs its entry work; state 0 chains straight into state 5, so the
     * screen does not stay in 0.
     */
    private void setScreenState(int argCode) {
        this.screenState = argCode;

        switch (this.screenState) {
            case 0:
                this.drawMessageBox((byte) 1);
                this.setScreenState(5);
                break;
            case 1:

                break;

            case 5:
                // Garbage collection runs before and after building the full-screen background
                // image.
                System.gc();
                if (!this.backgroundCached) {
                    this.backgroundImage = Image.createImage(getWidth(),
                            getHeight());
                    this.uiImage = DebugLog.loadImage("UI.png");
                    this.cloudImage1 = DebugLog.loadImage("yun1.png");
                    this.cloudImage2 = DebugLog.loadImage("yun2.png");
                    Graphics bgGfx = this.backgroundImage.getGraphics();
                    // Eight horizontal bands: blue stays at 255 and green rises by 34 per band,
                    // from 0x0000FF to 0x00EEFF. Each band runs from its start past the bottom, so
                    // later bands cover the lower part of earlier ones.
                    for (int y = 0; y < 8; ++y) {
                        bgGfx.setColor(255 + 34 * 256 * y);
                        bgGfx.fillRect(0, y * getHeight() / 8, getWidth(),
                                (getHeight() - y * getHeight() / 8) + 10);
                    }
                    // The UI strip is bottom-aligned, and the clouds are drawn relative to its
                    // top.
                    this.groundY = getHeight() - this.uiImage.getHeight();
                    this.edgeX = 0;

                    // Baked into the cached background, under the moving cloud layers that onKey
                    // draws.
                    bgGfx.drawImage(this.cloudImage1, this.edgeX, this.groundY
                            + 24 + 5, Graphics.TOP | Graphics.LEFT);
                    bgGfx.drawImage(this.uiImage, this.edgeX, this.groundY, Graphics.TOP | Graphics.LEFT);

                }

                // A new ground sprite is added each time state 5 is entered, including after
                // returning from a form.
                this.groundSprite = new Sprite(this.backgroundImage);
                this.groundSprite.setPosition(0, getHeight()
                        - this.groundSprite.getHeight());

                this.addSprite(this.groundSprite);

                // The slow cloud starts centred over the UI strip, the fast one just off the right
                // edge.
                this.cloudX = (this.backgroundImage.getWidth() - this.uiImage
                        .getWidth()) / 2;
                this.cloudOffsetX = getWidth();
                // The second box is drawn over the screen once the background is ready and stays
                // until the first redraw in onKey.
                this.drawMessageBox((byte) 2);

                System.gc();
                // Sets itemCount and cursorSprite, which onKey needs before its first redraw.
                this.initMenuMode();
                break;
            case 10:
                try {
                    // New game clears saved records and loads item data. It then builds starting
                    // progress with 1000 money and a level-1 lead unit, and saves it to slot 2, so
                    // the next title visit shows the five-item menu.
                    RecordStoreManager rs = new RecordStoreManager();

                    rs.resetRecords();

                    String goodsXml = ImageLoader.loadText("good.xml");

                    Game.getInstance().loadData(goodsXml);

                    PlayerData progress = new PlayerData();
                    Game.getInstance().progress = progress;

                    progress.money = 1000;
                    progress.units = new Vector();
                    UnitInfo mainUnit = new UnitInfo();

                    mainUnit.name = "楚天平";
                    mainUnit.typeCode = '1';
                    // Stats are initialised from the type code before level and weapon are set.
                    BattleUtil.initStats(mainUnit);
                    mainUnit.level = 1;
                    mainUnit.weaponId = "2";

                    progress.leadUnit = mainUnit;
                    progress.mapId = "battle_1";

                    rs.saveSlot(2, progress.toXml());

                    // 装载第一个地图
                    String firstMapID = "city2_5";
                    XmlLoadTask xmlLoadHandler = new XmlLoadTask(firstMapID);

                    // The first map is loaded through an XmlLoadTask pushed onto the game screen.
                    // It does not use progress.mapId.
                    Game.getInstance().gameScreen.switchScene(xmlLoadHandler);
                } catch (GameException e) {

                    // On failure the error details are logged and the game screen's scene is
                    // cleared, leaving the title state at 10.
                    getGraphics().setColor(0);
                    e.printStackTrace();

                    String url = "http://203.0.113.1:8080";

                    DebugLog.logMessage(url);
                    DebugLog.logMessage(e.message);
                    DebugLog.logMessage((e.toString() + "测试"));
                    Game.getInstance().gameScreen.clearScene();

                }
                break;
            case 11: // 直接打地图

                try {

                    // Item data is loaded before gameScreen.loadGame runs, the same order as in
                    // state 10.
                    String goodsXml = ImageLoader.loadText("good.xml");

                    Game.getInstance().loadData(goodsXml);

                    Game.getInstance().gameScreen.loadGame();

                } catch (GameException e) {

                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Undoes the screen a state opened. State 1 drops the command from the game screen; 12 and 13
     * remove it from their form, show the game screen again and re-enter state 5 with the cached
     * background. Other states do nothing.
     */
    private void restoreScreen(int argState) {
        switch (argState) {

            case 1:

                Game.getInstance().gameScreen.removeCommand(this.confirmCommand);
                return;
            case 13:
                this.aboutForm.removeCommand(this.confirmCommand);
                Display.getDisplay(Game.getInstance().midlet).setCurrent(
                        Game.getInstance().gameScreen);
                this.backgroundCached = true;
                this.setScreenState(5);
                this.screenState = 5;
                return;
            case 12:
                this.returnForm.removeCommand(this.confirmCommand);
                Display.getDisplay(Game.getInstance().midlet).setCurrent(
                        Game.getInstance().gameScreen);
                this.backgroundCached = true;
                this.setScreenState(5);
                this.screenState = 5;

        }
    }

    private void goBack() {
        this.restoreScreen(this.screenState);
    }

    /**
     * Only CANCEL in state 13 and OK in state 12 fall through to goBack; every other state or
     * command type returns without effect.
     */
    public final void commandAction(Command cmd, Displayable argD) {
        switch (this.screenState) {
            case 1:
                switch (cmd.getCommandType()) {
                    case Command.OK:
                        break;
                }

                return;
            case 12:
                if (cmd.getCommandType() == Command.OK) {
                    break;
                }
                return;
            case 13:
                if (cmd.getCommandType() == Command.CANCEL) {
                    break;
                }
                return;
            default:
                return;
        }

        this.goBack();
    }

}
