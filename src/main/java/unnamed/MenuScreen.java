/*
 * A boxed pop-up menu with a row of two header icons, a divider, a scrolling window of items and a
 * hint box below it. setItems loads the sprites, sizes both tiled panels from the font and the
 * screen width, lays out their frame tiles and places the divider and arrows. paint draws
 * everything, selectNext and selectPrevious move the selection and the scroll window, and
 * paintHints draws the hint box at once. Every item and hint must contain "&": the text before it
 * is drawn left-aligned and the text after it right-aligned. setItems must run before paint, and
 * paint must run before paintHints, which reuses the Graphics kept by paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen
    extends Widget
{
  /**
   * Tiled panel that holds the menu; its tiles are padding by rowHeight pixels.
   */
  private GridLayer background = null;
  private String[] hints = null;
  private GridLayer hintBox = null;
  /*@ Language: Chinese
   * /** @link 菜单屏蔽的分隔符
   */
  private GridLayer divider = null;

  /*@ Language: Chinese
   * /** @link 项目选择指针图标
   */
  private Sprite upArrow = null;
  private Sprite downArrow = null;
  private Image selectedIcon = null;
  private Image normalIcon = null;
  private Sprite onSprite = null;
  private Sprite offSprite = null;
  /*@ Language: Chinese
   * /** @link 菜单所用字体
   */
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /**
   * Width in pixels of one menubg tile and of a buy.png icon cell; also the horizontal text inset.
   */
  private int padding = 11;
  private int rowHeight = 11;
  /**
   * Kept within 0 and items.length - 1 by the two select methods.
   */
  public int selectedIndex = 0;
  /**
   * Index of the first item drawn; the window shows visibleRows items from here.
   */
  private int scrollOffset = 0;
  /**
   * Rows shown at once; setItems also sizes the background from it.
   */
  private int visibleRows = 4;
  private String[] items = null;
  /**
   * Top-left corner of the background, set at the end of setItems.
   */
  public int originX;
  public int originY;
  /**
   * Which header icon (0 or 1) is drawn with selectedIcon; the other uses normalIcon.
   */
  private int activeIcon;
  private Graphics graphics = null;

  /*@ Language: Chinese
   * /** @link 绘制菜单项
   */
  private void drawItems(Graphics g)
  {
    // Rows start two tile heights below the background top and are one font height apart; the loop
    // stops at the smaller of visibleRows and the item count, so short lists draw no empty rows.
    g.setColor(0x999900);
    g.setFont(font);
    for (int i = 0; i < Math.min(visibleRows, items.length); ++i)
    {
      g.drawString(items[i + scrollOffset].
                   substring(0, items[i + scrollOffset].indexOf("&")),
                   background.getX() + padding,
                   i * font.getHeight() + background.getY() + (rowHeight << 1),
                   Graphics.LEFT | Graphics.TOP);
      g.drawString(items[i + scrollOffset].
                   substring(items[i + scrollOffset].indexOf("&") + 1),
                   background.getX() + background.getWidth() -
                   font.stringWidth(items[i + scrollOffset].
                                    substring(items[i + scrollOffset].indexOf("&") +
                                              1)) - padding,
                   i * font.getHeight() + background.getY() + (rowHeight << 1),
                   Graphics.LEFT | Graphics.TOP);
      // The selected row is drawn a second time in white, 1 pixel right and down over the gold
      // text, which gives it a shadowed highlight; the gold colour is restored afterwards for the
      // next rows.
      if (scrollOffset + i == selectedIndex)
      {
        g.setColor(0xffffff);
        g.drawString(items[i + scrollOffset].
                     substring(0, items[i + scrollOffset].indexOf("&")),
                     background.getX() + padding + 1,
                     i * font.getHeight() + background.getY() + (rowHeight << 1) +
                     1,
                     Graphics.LEFT | Graphics.TOP);
        g.drawString(items[i + scrollOffset].
                     substring(items[i + scrollOffset].indexOf("&") + 1),
                     background.getX() + background.getWidth() -
                     font.stringWidth(items[i + scrollOffset].
                                      substring(items[i + scrollOffset].indexOf("&") +
                                                1)) - padding + 1,
                     i * font.getHeight() + background.getY() + (rowHeight << 1) +
                     1,
                     Graphics.LEFT | Graphics.TOP);
        g.setColor(0x999900);
      }
    }
  }

  public final void paint(Graphics g) throws GameException
  {
    // Kept so paintHints can draw later, so paintHints needs paint to have run at least once.
    graphics = g;
    background.paint(g);
    // The two icons are 21 pixels (padding + 10) apart and centred on the background: with a width
    // of 165 and 11-pixel icons, x is originX + 82 - 10 - 5 = originX + 67 for icon 0 and originX
    // + 88 for icon 1.
    for (int i = 0; i < 2; ++i)
    {
      g.drawImage( (i == activeIcon) ? selectedIcon : normalIcon,
                  originX + background.getWidth() / 2 -
                  (padding + 10) / 2 + i * (padding + 10) -
                  selectedIcon.getWidth() / 2, originY + 6, Graphics.TOP | Graphics.LEFT);
      // Frame 6 of buy.png is drawn over icon 0 and frame 2 over icon 1, at the same corner as the
      // icon.
      if (i == 0)
      {
        onSprite.setPosition(originX + background.getWidth() / 2 -
                             (padding + 10) / 2 + i * (padding + 10) -
                             selectedIcon.getWidth() / 2, originY + 6);
        onSprite.paint(g);
      }
      else if (i == 1)
      {
        offSprite.setPosition(originX + background.getWidth() / 2 -
                              (padding + 10) / 2 + i * (padding + 10) -
                              selectedIcon.getWidth() / 2, originY + 6);
        offSprite.paint(g);
      }
    }
    divider.paint(g);
    drawItems(g);
    // The up arrow shows only once the window has scrolled past the first item.
    if (scrollOffset != 0)
    {
      upArrow.setFrame(0);
      upArrow.paint(g);
    }
    // The down arrow shows only while the selection is above the last item and the list is longer
    // than the window.
    if (selectedIndex < items.length - 1 && items.length > visibleRows)
    {
      downArrow.setFrame(1);
      downArrow.paint(g);
    }
    if (hints != null)
    {
      paintHints(hints);
    }
  }

  /*@ Language: Chinese
   * /** @link 在菜单上选择相应项
   */
  public final void selectNext()
  {
    // Stops at the last item. The window scrolls when the selection passes its last row: with 4
    // rows, offset 0 and the selection moving to 4, 4 - 0 > 3 gives an offset of 1.
    selectedIndex = Math.min(selectedIndex + 1, items.length - 1);
    scrollOffset = (selectedIndex - scrollOffset > visibleRows - 1) ?
        selectedIndex - (visibleRows - 1) : scrollOffset;
    Game.getInstance().gameScreen.requestRender();
  }

  public final void selectPrevious()
  {
    selectedIndex = Math.max(selectedIndex - 1, 0);
    // The window scrolls up only when the selection moves to just above its first row: with offset
    // 3 and the selection moving from 3 to 2, 2 + 1 == 3 gives an offset of 2.
    scrollOffset = (selectedIndex + 1 == scrollOffset) ? selectedIndex :
        scrollOffset;
    Game.getInstance().gameScreen.requestRender();
  }

  /*@ Language: Chinese
   * /** @link 设置提示文字创建菜单
   */
  public final void setItems(String[] items, int activeIcon)
  {
    this.activeIcon = activeIcon;
    // All four icons come from buy.png: two sprites cut into 11x11 frames, and two
    // padding-by-rowHeight crops taken at x 0 and x 11.
    onSprite = new Sprite(DebugLog.loadImage("buy.png"), 11, 11);
    onSprite.setFrame(6);
    offSprite = new Sprite(DebugLog.loadImage("buy.png"), 11, 11);
    offSprite.setFrame(2);
    selectedIcon = BattleUtil.cropImage(DebugLog.loadImage("buy.png"), 0, 0,
                                        padding, rowHeight);
    normalIcon = BattleUtil.cropImage(DebugLog.loadImage("buy.png"), 11, 0,
                                      padding, rowHeight);
    int width = 0;
    int height = 0;
    int maxW = 0;
    MainCanvas mc = Game.getInstance().gameScreen;
    if (items != null && items.length != 0)
    {
      this.items = new String[items.length];
      for (int i = 0; i < items.length; ++i)
      {
        this.items[i] = items[i];
        // The width counts the whole string, "&" included, plus padding on both sides.
        maxW = Math.max(maxW, font.stringWidth(this.items[i]) + (padding << 1));
      }
    }
    else
    {
      // An empty or null list is replaced by one placeholder row, so paint still finds an "&" to
      // split on.
      this.items = new String[1];
      this.items[0] = new String("----&" + "----");
      maxW = font.stringWidth(this.items[0]) + (padding << 1);
    }
    // The height in tiles is the rounded-up value of visibleRows font heights over rowHeight, plus
    // 3 rows. With a 14-pixel font, 56 / 11 rounds up to 6, giving 9 tiles.
    height = (font.getHeight() * visibleRows) % rowHeight == 0 ?
        font.getHeight() * visibleRows / rowHeight :
        font.getHeight() * visibleRows / rowHeight + 1;
    height += 3;
    // The text width is widened to the screen width minus 20 unless text plus padding reaches the
    // full width, in which case it becomes the full width. On a 176-pixel screen, 80 + 22 <= 156
    // gives 156.
    if (maxW + (padding << 1) >= mc.getWidth())
      maxW = mc.getWidth();
    else if (maxW + (padding << 1) <= Game.getInstance().gameScreen.getWidth() - 20)
      maxW = mc.getWidth() - 20;
    // Rounds the pixel width up to whole tiles: 156 / 11 leaves 2, so 15 tiles (165 pixels).
    width = maxW % padding == 0 ? maxW / padding : (maxW / padding + 1);
    background = new GridLayer(width, height,
                               DebugLog.loadImage("menubg.png"),
                                   padding, rowHeight);
    // The hint box fits two font lines, rounded up to tiles, plus 2 rows: 28 / 11 rounds up to 3,
    // giving 5.
    int hintboxHeight = (font.getHeight() * 2) % rowHeight == 0 ?
        font.getHeight() * 2 / rowHeight :
        font.getHeight() * 2 / rowHeight + 1;
    hintboxHeight += 2;
    hintBox = new GridLayer(width, hintboxHeight, DebugLog.loadImage("menubg.png"),
                                padding, rowHeight);
    // The background, the 2-pixel gap and the hint box are centred together on screen.
    background.setPosition( (mc.getWidth() - background.getWidth()) / 2,
                           (mc.getHeight() - background.getHeight() -
                            hintBox.getHeight() - 2) / 2);
    hintBox.setPosition(background.getX(), background.getY() + background.getHeight() + 2);
    // the hint box takes the frame tiles of the background's top rows, closed at its own bottom row
    for (int i = 0; i < height; ++i)
      for (int j = 0; j < width; ++j)
      {
        // Tiles follow a 3x3 frame scheme: 1, 3, 7 and 9 at the corners, 2 and 8 along the top and
        // bottom, 4 and 6 down the sides, 5 inside. On the hint box's last row the background
        // keeps side and fill tiles (4, 5, 6) while the hint box gets bottom tiles (7, 8, 9).
        if ( (i == 0) && (j == 0))
        {
          background.setCell(j, i, 1);
          hintBox.setCell(j, i, 1);
        }
        else if ( (i == 0) && j == width - 1)
        {
          background.setCell(j, i, 3);
          hintBox.setCell(j, i, 3);
        }
        else if ( (i == height - 1) && j == width - 1)
          background.setCell(j, i, 9);
        else if ( (i == hintboxHeight - 1) && j == width - 1)
        {
          background.setCell(j, i, 6);
          hintBox.setCell(j, i, 9);
        }
        else if ( (i == height - 1) && (j == 0))
          background.setCell(j, i, 7);
        else if ( (i == hintboxHeight - 1) && (j == 0))
        {
          background.setCell(j, i, 4);
          hintBox.setCell(j, i, 7);
        }
        else if (i == 0)
        {
          background.setCell(j, i, 2);
          hintBox.setCell(j, i, 2);
        }
        else if (j == 0)
        {
          background.setCell(j, i, 4);
          if (i < hintboxHeight)
            hintBox.setCell(j, i, 4);
        }
        else if (i == height - 1)
          background.setCell(j, i, 8);
        else if (i == hintboxHeight - 1)
        {
          background.setCell(j, i, 5);
          hintBox.setCell(j, i, 8);
        }
        else if (j == width - 1)
        {
          background.setCell(j, i, 6);
          if (i < hintboxHeight)
            hintBox.setCell(j, i, 6);
        }
        else
        {
          background.setCell(j, i, 5);
          if (i < hintboxHeight)
            hintBox.setCell(j, i, 5);
        }
      }
    // The divider is one row of bolder.png tiles, 6 pixels high, with end caps 1 and 3 and tile 2
    // between them. It sits 6 + 11 = 17 pixels below the background top.
    divider = new GridLayer(width, 1, DebugLog.loadImage("bolder.png"),
                             padding, 6);
    for (int i = 1; i < width - 1; ++i)
      divider.setCell(i, 0, 2);
    divider.setCell(0, 0, 1);
    divider.setCell(width - 1, 0, 3);
    divider.setPosition(background.getX(), background.getY() + 6 + 11);

    // The arrows use 7x4 frames of menuArrow.png, with frame 0 for up and frame 1 for down. They
    // are centred on screen, up just under the divider and down 1 pixel above the background's
    // bottom edge.
    upArrow = new Sprite(DebugLog.loadImage("menuArrow.png"), 7, 4);
    downArrow = new Sprite(DebugLog.loadImage("menuArrow.png"), 7, 4);
    upArrow.setPosition( (mc.getWidth() - upArrow.getWidth()) / 2, divider.getY() + divider.getHeight());
    downArrow.setPosition( (mc.getWidth() - downArrow.getWidth()) / 2,
                          background.getY() + background.getHeight() - downArrow.getHeight() -
                          1);
    // The icon row in paint is measured from this corner.
    this.originX = background.getX();
    this.originY = background.getY();
    Game.getInstance().gameScreen.requestRender();
  }

  /**
   * Draws straight onto the Graphics kept by the last paint and flushes it, so hints appear
   * without waiting for the next render. Rows start one tile height below the hint box top.
   */
  public final void paintHints(String[] hints)
  {
    graphics.setFont(font);
    // Stored so each later paint redraws the same hints.
    this.hints = hints;
    hintBox.paint(graphics);
    graphics.setColor(0xffffff);
    for (int i = 0; i < this.hints.length; ++i)
    {
      graphics.drawString(this.hints[i].
                          substring(0, this.hints[i].indexOf("&")),
                          hintBox.getX() + padding,
                          font.getHeight() * i + hintBox.getY() + rowHeight,
                          Graphics.LEFT | Graphics.TOP);
      graphics.drawString(this.hints[i].
                          substring(this.hints[i].indexOf("&") + 1),
                          hintBox.getX() + hintBox.getWidth() -
                          font.stringWidth(this.hints[i].
                                           substring(this.hints[i].indexOf("&") +
                                                     1)) - padding,
                          font.getHeight() * i + hintBox.getY() + rowHeight,
                          Graphics.LEFT | Graphics.TOP);
    }
    Game.getInstance().gameScreen.flushGraphics();
  }

}
