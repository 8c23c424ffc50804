/*
 * Builds and animates a framed status panel for one unit. show() picks the frame image by the
 * unit's groupCode, lays out a 4-row tile frame and slides the frame, portrait and health icon in
 * from the chosen edge in five steps, requesting a render after each. hide() replays those
 * positions in reverse and drops the sprites. paint() draws the frame and portrait, puts the
 * name-and-level line in the top half and remaining/max health in the bottom half. shown is 1
 * after show() and 0 after hide().
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Panel that slides in from the top or bottom edge with a unit's portrait, name line and health.
 * show() must run before paint() or hide(), which read grid and portrait.
 */
public final class StatusPanel extends Widget
{
    /** 字体 */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /** 棋格 */
    private GridLayer grid = null;
    /** 单位头像 */
    private Sprite portrait = null;

    /**
     * Health icon cut into 12x11 frames from xue.png; hide() sets it back to null.
     */
    private Sprite bloodIcon = null;

    /**
     * Set to 1 only at the end of show() and to 0 at the end of hide().
     */
    public byte shown = 0;

    /**
     * Remembered so that hide() slides the panel back to the same edge that show() used.
     */
    private boolean atTop = false;

    /**
     * 绘制状态面板
     *
     */
    public final void paint(Graphics g) throws GameException
    {
        g.setFont(font);
        this.grid.paint(g); //棋格
        
        //绘制单位头像
        this.portrait.paint(g);

        //TODO 应该根据头像和数字宽度决定坐标位置
        //绘制单位名和级别
        g.setColor(0x00000000);
        String name = unit.name + " " + unit.level + "级";
        // The text is vertically centred in the top half: with grid height 44 and font height 14,
        // y = grid.getY() + (22 - 14) / 2 = grid.getY() + 4.
        g.drawString(name, this.portrait.getX() + this.portrait.getWidth(), this.grid.getY() + (this.grid.getHeight()/2 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        //绘制单位血量
        this.bloodIcon.paint(g);
        //TODO 应该根据头像和数字宽度决定坐标位置
        String blood = ((unit.maxHealth - unit.damageTaken)) + "/" + unit.maxHealth;
        // Remaining health is maxHealth - damageTaken, centred in the bottom half: with height 44
        // and font height 14 the offset is 22 + 4 = 26.
        g.drawString(blood, this.bloodIcon.getX() + this.bloodIcon.getWidth(), this.grid.getY() + (this.grid.getHeight()/2) + (this.grid.getHeight()/2 - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }
    
    private Unit unit = null;

    /**
     * 显示状态面板。
     * <p>窗口会从屏幕顶部或底部逐格滑出。
     *
     */
    public final void show(Unit u, boolean atTop)
    {
        unit = u;
        this.atTop = atTop;

        // Column count is screen width / 11 - 1 in integer division, e.g. 240 / 11 = 21, giving 20
        // columns.
        int length = Game.getInstance().gameScreen.getWidth() / 11 - 1;
        // Units with groupCode '2' get confirm_bg1.png and all others confirm_bg2.png; either
        // image is split into a 3x3 set of tiles, each a third of its width and height.
        if(u.groupCode == '2')
        {
            Image img = DebugLog.loadImage("confirm_bg1.png");
            // 创建9格棋格，屏幕总宽度剪去1个方框的宽度，只显示4排
            this.grid   = new GridLayer(length, 4, img, img.getWidth() / 3, img.getHeight() / 3);
        }else
        {
            Image img = DebugLog.loadImage("confirm_bg2.png");
            // 创建9格棋格，屏幕总宽度剪去1个方框的宽度，只显示4排
            this.grid   = new GridLayer(length, 4, img, img.getWidth() / 3, img.getHeight() / 3);
        }
        //构建对话框形状
        for (int col = 0; col < length; col++)
        {
            for (int row = 0; row < 4; row++)
            {
                if (row == 0 && col == 0)
                {
                    this.grid.setCell(col, row, 1);
                }
                else if (row == 0 && col == length - 1)
                {
                    this.grid.setCell(col, row, 3);
                }
                else if (row == 4 - 1 && col == length - 1)
                {
                    this.grid.setCell(col, row, 9);
                }
                else if (row == 4 - 1 && col == 0)
                {
                    this.grid.setCell(col, row, 7);
                }
                else if (row == 0)
                {
                    this.grid.setCell(col, row, 2);
                }
                else if (col == 0)
                {
                    this.grid.setCell(col, row, 4);
                }
                else if (row == 4 - 1)
                {
                    this.grid.setCell(col, row, 8);
                }
                else if (col == length - 1)
                {
                    this.grid.setCell(col, row, 6);
                }
                else
                {
                    this.grid.setCell(col, row, 5);
                }
            }
        }
        
        // A portrait sprite is built only when none exists; hide() clears it, so the next show()
        // builds it from the unit passed in.
        if(this.portrait == null)
        {
            this.portrait = new Sprite(this.unit.sprite);
        }
        // 准备好资源
        this.portrait.setFrame(this.portrait.getFrameSequenceLength() - 1);
        if(this.bloodIcon == null)
        {
            //准备好血条图片
            this.bloodIcon = new Sprite(DebugLog.loadImage("xue.png"), 12, 11);
        }

        //开始一格一格滑动出现
        for (int i = 1; i <= 5; i++)
        {
        	//切换动画帧标志
            GameConfig.frameToggle = !GameConfig.frameToggle;

            // Five flips per slide leave GameConfig.frameToggle inverted after show(); hide() flips it five
            // more times, back again.
            if(i >= 4)
            {
                // Example at the top edge: at i = 5, y = 33 + 10 + 1 - height, so the panel's
                // lower edge rests 44 px below the screen top.
                this.grid.setPosition(0, this.atTop ?  33 + (i - 3) * 5 + 1 - this.grid.getHeight() : screenHeight - 33 - (i - 3) * 5 - 1);
            }else if (i >= 1)
            {
                this.grid.setPosition(0, (atTop ? i * 11 - this.grid.getHeight() : screenHeight - i * 11));
            }
            
            // Portraits 62 px wide start 10 px left of the frame, and all others 5 px inside it;
            // each is centred vertically in the frame.
            this.portrait.setPosition(this.portrait.getWidth() == 62 ? this.grid.getX() - 10 : this.grid.getX() + 5, this.grid.getY() + (this.grid.getHeight() - this.portrait.getHeight()) / 2);
            this.bloodIcon.setFrame(0);
            // The icon sits 5 px right of the portrait, on the same line as the health text in
            // paint().
            this.bloodIcon.setPosition(this.portrait.getX() + this.portrait.getWidth() + 5, this.grid.getY() + (this.grid.getHeight()/2) + (this.grid.getHeight()/2 - font.getHeight()) / 2);
            Game.getInstance().gameScreen.requestRender(); // 重绘画面
            try
            {
                // 50 ms per step, so the slide-in takes about 250 ms.
                Thread.sleep(50);
            }
            catch (Exception ex)
            {
            }
        }
        this.shown = 1;
    }

    /**
     * 隐藏状态面板。
     * <p>窗口会逐格滑回屏幕边缘。
     *
     */
    public final void hide()
    {
        // The loop below positions bloodIcon, so it is rebuilt here if it is missing.
        if(this.bloodIcon == null)
        {
            //准备好血条图片
            this.bloodIcon = new Sprite(DebugLog.loadImage("xue.png"), 12, 11);
        }
        //开始一格一格消失
        for (int i = 5; i >= 1; i--)
        {
            // 切换动画帧标志
            GameConfig.frameToggle = !GameConfig.frameToggle;

            if (i >= 4)
            {
                this.grid.setPosition(0, this.atTop ? 33 + (i - 3) * 5 + 1 - this.grid.getHeight() : screenHeight - 33 - (i - 3) * 5 - 1);
            }else if (i >= 1)
            {
                this.grid.setPosition(0, this.atTop ? i * 11 - this.grid.getHeight() : screenHeight - i * 11);
            }
            // Uses the same portrait placement rule as show(), so the portrait moves together with
            // the frame.
            this.portrait.setPosition(this.portrait.getWidth() == 62 ? this.grid.getX() - 10 : this.grid.getX() + 5, this.grid.getY() + (this.grid.getHeight() - this.portrait.getHeight()) / 2);
            this.bloodIcon.setFrame(0);
            this.bloodIcon.setPosition(this.portrait.getX() + this.portrait.getWidth() + 5, this.grid.getY() + (this.grid.getHeight()/2) + (this.grid.getHeight()/2 - font.getHeight()) / 2);
            Game.getInstance().gameScreen.requestRender(); // 重绘画面
            try
            {
                Thread.sleep(100);
            }
            catch (Exception ex)
            {
            }
        }
        
        // paint() needs another show() after this, since it uses portrait and bloodIcon.
        this.portrait = null;
        this.bloodIcon = null;
        this.shown = 0;
    }
}
