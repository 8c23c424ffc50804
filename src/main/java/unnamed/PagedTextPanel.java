/*
 * Draws a framed box of paged text on the game canvas. setText wraps a string into rows through
 * layoutText, while setLines takes prepared lines through layoutLines; both choose a font, reset
 * to the first page and build a tile grid whose indices 1 to 9 mark corners, edges and interior.
 * paint draws the grid, an optional icon, the current page and previous/next arrows, and nextPage
 * and prevPage clamp pageIndex and repaint. One of the two setters must run before paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PagedTextPanel extends Widget {

    /**
     * Indexed [page][line]; slots past the text's last line stay null.
     */
    private String[][] pageText;
    /**
     * Number of lines on each page.
     */
    private int      columns;
    private Font     font     = Font.getFont(Font.FACE_MONOSPACE, 0x0, Font.SIZE_SMALL);
    public int  posX     = 0;
    public int  posY     = 0;
    private int      pageIndex;
    /**
     * When 1, paint pins the box to the screen's bottom-left corner instead of posX, posY.
     */
    public int  anchor   = 0;
    /**
     * Pixel width of the widest line, used to centre the text when no icon is shown.
     */
    private int      textWidth;
    private int      charsPerLine;
    private int      textHeight;
    private GridLayer grid;
    private Sprite arrow;
    private Sprite icon;
    /**
     * Grid height in pixels from the last layout; a setter called with columns 0 reads it, so the
     * first such call sees 0 and picks 2 lines.
     */
    public int  areaHeight;

    private void layoutText(String text, int maxCharsPerLine, Image gridImg, int cellW, int cellH) {
        MainCanvas screen = Game.getInstance().gameScreen;
        if (screen == null) {
            return;
        }

        this.charsPerLine = maxCharsPerLine;
        int textLen = text.length();
        int charsPerRow;

        if (icon != null) {
            // Example: screen 176 px, cellW 8, glyph 12 px, no limit: (176 - 16) / 12 = 13. With a
            // 24 px icon, 13*12+24 = 180 >= 176 gives 12, 168 < 176 stops, and the margin step
            // leaves 11.
            charsPerRow = (maxCharsPerLine == 0 || Game.getInstance().gameScreen.getWidth() < maxCharsPerLine * font.stringWidth("方") + cellW * 2) ? (Game.getInstance().gameScreen.getWidth() - cellW * 2) / font.stringWidth("方") : maxCharsPerLine;
            // Shrink until the row plus the icon is strictly narrower than the screen, then drop
            // one more character as margin. A shorter text narrows the row further, never widens
            // it, and an empty text keeps one character per row.
            while (Game.getInstance().gameScreen.getWidth() <= charsPerRow * font.stringWidth("方") + icon.getWidth()) {
                charsPerRow--;
            }
            charsPerRow -= 1;
            if (text.length() < maxCharsPerLine && text.length() < charsPerRow) {
                charsPerRow = Math.max(1, text.length());
            }
        } else {
            charsPerRow = (maxCharsPerLine == 0 || Game.getInstance().gameScreen.getWidth() < maxCharsPerLine * font.stringWidth("方") + cellW * 2) ? (Game.getInstance().gameScreen.getWidth() - cellW * 2) / font.stringWidth("方") : maxCharsPerLine;
            // An empty text keeps one character per row, so the line count below divides by 1.
            if (text.length() < maxCharsPerLine) {
                charsPerRow = Math.max(1, text.length());
            }
        }

        // Ceiling division, e.g. 25 characters at 11 per row make 3 lines; an empty text gives 0
        // and is raised to one line.
        int lineCount = textLen % charsPerRow == 0 ? textLen / charsPerRow : textLen / charsPerRow + 1;
        if (lineCount == 0) {
            lineCount = 1;
        }
        // A one-line text gets one-line pages, so the box is one text row tall.
        if (lineCount == 1) {
            columns = 1;
        }
        // Example: 7 lines at 3 per page gives 3 pages. The last page holds one line and two null
        // slots, which paint skips.
        int pageCount = lineCount % columns == 0 ? lineCount / columns : lineCount / columns + 1;
        if (pageCount == 0) {
            pageCount = 1;
        }
        pageText = new String[pageCount][columns];
        int remaining = lineCount;
        textWidth = 0;

        for (int page = 0; page < pageCount; page++) {
            for (int col = 0; col < columns && remaining > 0; col++, remaining--) {
                int startCol = page * columns * charsPerRow + col * charsPerRow;
                int endCol = startCol + charsPerRow;
                // Only the final line can run past the end, so it is clipped to the text length.
                if (endCol >= text.length()) {
                    endCol = text.length();
                }
                pageText[page][col] = text.substring(startCol, endCol);
                textWidth = Math.max(font.stringWidth(pageText[page][col]), textWidth);
            }
        }
        // Height of a full page even on a short last page, so the text stays at the same spot
        // while paging.
        textHeight = font.getHeight() * columns;
        // Text width plus 5 px padding, rounded up to whole cells, then reduced until the grid
        // fits the screen width.
        int gridPixelW = charsPerRow * font.stringWidth("方") + 5;
        int gridCols = gridPixelW % cellW == 0 ? gridPixelW / cellW : gridPixelW / cellW + 1;
        while (gridCols * cellW > Game.getInstance().gameScreen.getWidth()) {
            gridCols--;
        }
        if (icon != null) {
            // With an icon the width is recomputed as floor plus one cell, e.g. (137 + 24) / 8 + 1
            // = 21 cells, 168 px.
            gridCols = (gridPixelW + icon.getWidth()) / cellW + 1;
            while (gridCols * cellW > Game.getInstance().gameScreen.getWidth()) {
                gridCols--;
            }
        }
        int numRows = columns * font.getHeight();
        int gridRows = numRows % cellH == 0 ? numRows / cellH : numRows / cellH + 1;
        if (icon != null) {
            // With an icon the height follows the taller of icon and text, again as floor plus one
            // cell.
            gridRows = Math.max(icon.getHeight(), numRows) / cellH + 1;
        }
        areaHeight = gridRows * cellH;
        grid = new GridLayer(gridCols, gridRows, gridImg, cellW, cellH);
        grid.setPosition(posX, posY);

        // Corner tests run before edge tests so corners keep tiles 1, 3, 7 and 9; in a one-row
        // grid the top-row tiles win because they are tested first.
        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridCols; c++) {
                if (r == 0 && c == 0) {
                    grid.setCell(c, r, 1);
                } else if (r == 0 && c == gridCols - 1) {
                    grid.setCell(c, r, 3);
                } else if (r == gridRows - 1 && c == gridCols - 1) {
                    grid.setCell(c, r, 9);
                } else if (r == gridRows - 1 && c == 0) {
                    grid.setCell(c, r, 7);
                } else if (r == 0) {
                    grid.setCell(c, r, 2);
                } else if (c == 0) {
                    grid.setCell(c, r, 4);
                } else if (r == gridRows - 1) {
                    grid.setCell(c, r, 8);
                } else if (c == gridCols - 1) {
                    grid.setCell(c, r, 6);
                } else {
                    grid.setCell(c, r, 5);
                }
            }
        }
    }

private void layoutLines(String[] lines, Image gridImg, int cellW, int cellH) {
    MainCanvas screen = Game.getInstance().gameScreen;
    if (screen == null) {
        return;
    }

    // Every line goes on one page, so the columns argument from setLines is replaced by the line
    // count.
    columns = lines.length;

	pageText = new String[1][columns];
    charsPerLine = 0;
    textWidth = 0;

    for (int i = 0; i < lines.length; i ++) {
        charsPerLine = Math.max(charsPerLine, lines[i].length());
        textWidth = Math.max(font.stringWidth(lines[i]), textWidth);
        // i / columns is always 0 here; an empty array leaves a one-page, zero-line layout.
        pageText[i / columns][i % columns] = lines[i];
    }
    textHeight = font.getHeight() * columns;
    // 3 px padding on each side of the widest line, rounded up to whole cells and clipped to the
    // screen width; the height is only rounded up.
    int gridW = textWidth + 3 + 3;
    int gridCols = gridW % cellW == 0 ? gridW / cellW : gridW / cellW + 1;
    while (gridCols * cellW > Game.getInstance().gameScreen.getWidth()) {
        gridCols--;
    }
    int gridH = textHeight + 3 + 3;
    int gridRows = gridH % cellH == 0 ? gridH / cellH : gridH / cellH + 1;
    areaHeight = gridRows * cellH;
    grid = new GridLayer(gridCols, gridRows, gridImg, cellW, cellH);
    grid.setPosition(posX, posY);
    for (int r = 0; r < gridRows; r++) {
        for (int c = 0; c < gridCols; c++) {
            if (r == 0 && c == 0) {
                grid.setCell(c, r, 1);
            } else if (r == 0 && c == gridCols - 1) {
                grid.setCell(c, r, 3);
            } else if (r == gridRows - 1 && c == gridCols - 1) {
                grid.setCell(c, r, 9);
            } else if (r == gridRows - 1 && c == 0) {
                grid.setCell(c, r, 7);
            } else if (r == 0) {
                grid.setCell(c, r, 2);
            } else if (c == 0) {
                grid.setCell(c, r, 4);
            } else if (r == gridRows - 1) {
                grid.setCell(c, r, 8);
            } else if (c == gridCols - 1) {
                grid.setCell(c, r, 6);
            } else {
                grid.setCell(c, r, 5);
            }
        }
    }
}

public final void paint(Graphics g) {
    MainCanvas screen = Game.getInstance().gameScreen;
    // Anchor 1 moves only the grid; posX and posY keep their values and still feed the arrow x
    // positions below.
    if (anchor == 1) {
        grid.setPosition(0, Game.getInstance().gameScreen.getHeight() - grid.getHeight());
    } else {
        grid.setPosition(posX, posY);
    }
    grid.paint(g);
    // Text is centred horizontally; with an icon it starts right after the icon, which sits 5 px
    // inside the left edge and is centred vertically.
    int drawX = grid.getX() + (grid.getWidth() - textWidth) / 2;
    if (icon != null) {
        icon.setPosition(grid.getX() + 5, grid.getY() + (grid.getHeight() - icon.getHeight()) / 2);
        icon.paint(g);
        drawX = icon.getWidth() + icon.getX();
    }
    int drawY = grid.getY() + (grid.getHeight() - textHeight) / 2;
    // Text and arrows go to the canvas's own graphics, while the grid and icon use g.
    Graphics textG = screen.getCanvasGraphics();
    textG.setColor(0xFFFFFF);
    textG.setFont(font);
    int lineH = font.getHeight();
    for (int r = 0; r < pageText[pageIndex].length; r++) {
        if (pageText[pageIndex][r] != null) {
            textG.drawString(pageText[pageIndex][r], drawX, drawY + r * lineH, Graphics.LEFT | Graphics.TOP);
        }
    }
    Graphics arrowG = screen.getCanvasGraphics();
    // The arrow sheet holds two frames: frame 1 marks a following page, one cell plus one arrow in
    // from the right edge and 2 px above the bottom; frame 0, for a previous page, sits one arrow
    // further left.
    if (pageIndex != pageText.length - 1) {
        Sprite nextArrow = new Sprite(arrow);
        nextArrow.setFrame(1);
        nextArrow.setPosition(grid.getWidth() + posX - grid.getCellWidth() - arrow.getWidth(), grid.getY() + grid.getHeight() - arrow.getHeight() - 2);
        nextArrow.paint(arrowG);
    }
    if (pageIndex != 0) {
        Sprite prevArrow = new Sprite(arrow);
        prevArrow.setFrame(0);
        prevArrow.setPosition(grid.getWidth() + posX - grid.getCellWidth() - arrow.getWidth() * 2, grid.getY() + grid.getHeight() - arrow.getHeight() - 2);
        prevArrow.paint(arrowG);
    }
    // paint flushes itself, so nextPage and prevPage show the change at once.
    screen.flushGraphics();
}

	public final void nextPage() {
		MainCanvas screen = Game.getInstance().gameScreen;
		this.pageIndex = this.pageIndex >= this.pageText.length - 1 ? this.pageText.length - 1 : this.pageIndex + 1;
		paint (screen.getCanvasGraphics());
	}

	public final void prevPage() {
		MainCanvas screen = Game.getInstance().gameScreen;
		this.pageIndex = this.pageIndex < 1 ? 0 : this.pageIndex - 1;
		paint (screen.getCanvasGraphics());
	}

    public final void setText(String text, Image iconImage, Image arrowImage, int columns, int maxCharsPerLine, int y, Image gridImg, int cellW, int cellH) {
        // Medium font only when both screen width and height exceed 128 px.
        font = Font.getFont(Font.FACE_SYSTEM, 0x0, Game.getInstance().gameScreen.getWidth() > 128 && Game.getInstance().gameScreen.getHeight() > 128 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
		// columns 0 picks 3 lines when the previous layout was at least 150 px tall, else 2.
		this.columns = columns == 0 ? this.areaHeight >= 150 ? 3 : 2 : columns;
		this.posY = y;
		// A null iconImage keeps any icon set by an earlier call.
		if (iconImage != null) {
			icon = new Sprite(iconImage, iconImage.getWidth(), iconImage.getHeight());
		}
		// Each arrow frame is half the image width.
		arrow = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
		// A new text starts on its first page, which every text has.
		this.pageIndex = 0;
		layoutText(text, maxCharsPerLine, gridImg, cellW, cellH);
    }

	public final void show() {
		paint (Game.getInstance().gameScreen.getCanvasGraphics());
		Game.getInstance().gameScreen.flushGraphics();
	}

    public final void setLines(String[] lines, Image iconImage, Image arrowImage, int columns, int maxCharsPerLine, int y, Image gridImg, int cellW, int cellH) {
		this.font = Font.getFont(Font.FACE_SYSTEM, 0x0, Game.getInstance().gameScreen.getWidth() > 128 && Game.getInstance().gameScreen.getHeight() > 128 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
		// Resolves as in setText, but layoutLines then sets columns to the line count.
		this.columns = columns != 0 ? columns : columns == 0 ? this.areaHeight >= 150 ? 3 : 2 : columns;
		this.posY = y;
		if (iconImage != null) {
			icon = new Sprite(iconImage, iconImage.getWidth(), iconImage.getHeight());
		}
		arrow = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
		this.pageIndex = 0;
		layoutLines(lines, gridImg, cellW, cellH);
    }

    public final int getPageCount() {
        return pageText.length;
    }

    /**
     * Drops grid and arrow. setText or setLines must run again before paint, getGridWidth or
     * getGridHeight.
     */
    public final void release() {
        arrow = null;
        grid = null;
        super.release();
    }

    public final int getGridWidth() {
        return grid.getWidth();
    }

    public final int getGridHeight() {
        return grid.getHeight();
    }
}
