/*
 * Draws an animated sprite at a map cell whose screen position is fixed on construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MapSprite extends ScreenPoint
{
    private Sprite sprite;    // 地图上显示的图片
    private int[] position;         // 格子对应的屏幕坐标
    
    public MapSprite(int column, int row, Sprite sprite)
    {
        super(column, row);
        this.sprite = sprite;     // 保存图片对象
        this.x = column;      // 初始化列
        this.y = row;  // 初始化行
        
        // The screen position is looked up once here, so the current scene must already be a
        // MapScreen with its level loaded, and later scrolling or map changes don't move the
        // sprite.
        position = ((MapScreen)Game.getInstance().gameScreen.currentScene)
            .level.map.getTilePosition(this.x, this.y);
    }

    public final void paint(Graphics g) {
        // Each paint offsets the sprite one pixel right and down from the tile position before
        // drawing.
        sprite.setPosition(position[0] + 1, position[1] + 1);
        
        // The animation frame advances only while GameConfig.frameToggle is true.
        if (GameConfig.frameToggle) {
            sprite.nextFrame();
        }
        sprite.paint(g);
    }
}
