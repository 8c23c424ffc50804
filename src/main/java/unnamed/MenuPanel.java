/*
 * Shows a vertical scrolling menu drawn over a 6-row tiled panel at the top right of the screen.
 * open builds the item list with an exit entry last and sizes the panel to the widest item. It
 * then either fills the panel at once or slides it open row by row, drawing the items directly.
 * scrollUp and scrollDown move index with wrap-around and flash the panel by swapping its tile
 * pairs twice with a pause between. paint draws the items around index, alternating between two
 * layouts while counter and blinkOn run down; selectedIndex reports the choice.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel extends Widget {
    public int panelTop = 50;
    public int panelLeft = 50;
    /**
     * Pause in milliseconds between animation frames; the calling thread sleeps for it.
     */
    public int delay = 200;
    public int index;
    /**
     * Remaining blink cycles for paint; each off-to-on toggle uses one.
     */
    public int counter;
    private boolean blinkOn;
    public String[] items;
    public String exitLabel;
    private boolean scrollingDown;
    /**
     * Set while open slides the panel in, so that paint draws the tile panel but no items.
     */
    private boolean busy;
    private GridLayer panel;
    public int cellWidth;
    public int cellHeight;
    /**
     * Panel height in tile rows; half of it is the minimum menu length.
     */
    public int rowCount;
    private Font font;

    public MenuPanel() {
        // Default exit label, replaced when open gets a non-null final item.
        this.exitLabel = "\u9000 \u51fa";
        this.busy = false;
        this.rowCount = 6;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    @Override // unnamed.Widget
    public final void paint(Graphics g) throws GameException {
        MainCanvas screen = Game.getInstance().gameScreen;
        Graphics panelGraphics = screen.getCanvasGraphics();
        // While counter is positive or blinkOn is set, each paint flips blinkOn and lowers counter
        // on the off-to-on flip. Starting from counter 3 this gives six flips, after which blinkOn
        // stays false.
        if (this.counter > 0 || this.blinkOn) {
            if (!this.blinkOn) {
                this.counter--;
            }
            this.blinkOn = !this.blinkOn;
        }
        if (this.panel != null) {
            this.panel.paint(panelGraphics);
        }
        Graphics itemGraphics = screen.getCanvasGraphics();
        if (!this.busy) {
            // In the on phase two items sit in rows 1 and 3: index and the next item when
            // scrollingDown is set, otherwise the previous item and index.
            if (this.blinkOn) {
                itemGraphics.setColor(0, 0, 0);
                if (this.scrollingDown) {
                    drawItem(this.index, 1, itemGraphics);
                    drawItem((this.index + 1) % this.items.length, 3, itemGraphics);
                } else {
                    // Previous index with wrap-around: with 4 items, index 0 gives 3 and index 2
                    // gives 1.
                    drawItem((this.index - 1 < 0 ? this.items.length : this.index) - 1, 1, itemGraphics);
                    drawItem(this.index, 3, itemGraphics);
                }
            } else {
                // In the off phase the previous, current and next items fill rows 0, 2 and 4; the
                // current one turns white only once counter reaches 0.
                itemGraphics.setColor(0, 0, 0);
                drawItem((this.index - 1 < 0 ? this.items.length : this.index) - 1, 0, itemGraphics);
                drawItem((this.index + 1) % this.items.length, 4, itemGraphics);
                if (this.counter == 0) {
                    itemGraphics.setColor(16777215);
                }
                drawItem(this.index, 2, itemGraphics);
            }
        }
    }

    public final void scrollUp() {
        MainCanvas screen = Game.getInstance().gameScreen;
        // Raising counter restarts the blink in paint.
        this.counter++;
        this.index = (this.index < 1 ? this.items.length : this.index) - 1;
        this.scrollingDown = true;
        // Calling refreshCells twice swaps every tile pair and then swaps it back, so the panel
        // shows the swapped tiles for one delay and ends as it started.
        refreshCells();
        screen.requestRender();
        try {
            Thread.sleep(this.delay);
        } catch (Exception e) {
        }
        refreshCells();
        screen.requestRender();
    }

    public final void scrollDown() {
        MainCanvas screen = Game.getInstance().gameScreen;
        this.counter++;
        // Wraps to 0 after the last item, which is the exit entry.
        this.index = (this.index + 1) % this.items.length;
        this.scrollingDown = false;
        // The same double swap as in scrollUp, around a forward move of index.
        refreshCells();
        screen.requestRender();
        try {
            Thread.sleep(this.delay);
        } catch (Exception e) {
        }
        refreshCells();
        screen.requestRender();
    }

    /**
     * Swaps tiles 1 and 4, 2 and 5, and 3 and 6 in every cell; other tile values are left as they
     * are.
     */
    private void refreshCells() {
        for (int j = 0; j < this.panel.getRows(); j++) {
            for (int i = 0; i < this.panel.getColumns(); i++) {
                if (this.panel.getCell(i, j) == 4) {
                    this.panel.setCell(i, j, 1);
                } else if (this.panel.getCell(i, j) == 6) {
                    this.panel.setCell(i, j, 3);
                } else if (this.panel.getCell(i, j) == 5) {
                    this.panel.setCell(i, j, 2);
                } else if (this.panel.getCell(i, j) == 1) {
                    this.panel.setCell(i, j, 4);
                } else if (this.panel.getCell(i, j) == 3) {
                    this.panel.setCell(i, j, 6);
                } else if (this.panel.getCell(i, j) == 2) {
                    this.panel.setCell(i, j, 5);
                }
            }
        }
    }

    public final void open(String[] items, Image menu_bg, int x, int y, int borderPixels, int margin, int gutter, int style, String final_item, boolean slide) {
        Image img = DebugLog.loadImage("sels.png");
        this.panelLeft = borderPixels;
        this.panelTop = margin;
        if (final_item != null) {
            this.exitLabel = final_item;
        }
        // Fewer than rowCount/2 (three) items gives a three-slot list padded with a placeholder;
        // otherwise one extra slot is added for the exit label. One item, for example, becomes
        // {item, placeholder, exit}.
        if (items == null || items.length < this.rowCount / 2) {
            this.items = new String[this.rowCount / 2];
        } else {
            this.items = new String[items.length + 1];
        }
        for (int n = 0; n < this.items.length; n++) {
            if (items == null || n >= items.length) {
                this.items[n] = " 无 ";
            } else {
                this.items[n] = items[n];
            }
        }
        // The last slot always holds the exit label, overwriting any padding there.
        this.items[this.items.length - 1] = this.exitLabel;
        int w = 0;
        for (int n = 0; n < this.items.length; n++) {
            w = Math.max(this.font.stringWidth(this.items[n]), w);
        }
        // Two pixels of slack; the loop then picks the fewest 8-pixel tiles wider than that. Width
        // 30 gives 4 tiles, and one more tile makes the panel 5 tiles, 40 pixels, wide.
        w += 2;
        int columns = 1;
        while (columns * 8 <= w) {
            columns++;
        }
        int panelColumns = columns + 1;
        this.cellWidth = 8;
        this.cellHeight = 8;
        this.panel = new GridLayer(panelColumns, 6, img, this.cellWidth, this.cellHeight);
        int wid = Game.getInstance().gameScreen.getWidth();
        this.panelTop = 0;
        // The panel sits against the right screen edge; drawItem uses panelTop as the y base.
        this.panelLeft = wid - (this.cellWidth * panelColumns);
        this.panel.setPosition(this.panelLeft, this.panelTop);
        this.index = 0;
        // Starts a three-cycle blink on the next paints.
        this.counter = 3;
        // Input stays locked for the whole build, including the slide animation.
        Game.getInstance().gameScreen.inputLocked = true;
        if (slide) {
            this.busy = true;
            Graphics g = Game.getInstance().getGraphics();
            g.setFont(this.font);
            int step = 0;
            while (true) {
                if (step >= 6) {
                    break;
                }
                for (int j = 0; j < this.panel.getRows(); j++) {
                    for (int col = 0; col < this.panel.getColumns(); col++) {
                        // Step 0 lays the top row with tiles 4, 5 and 6 for the left edge, middle
                        // and right edge.
                        if (step == 0) {
                            if (col == 0) {
                                this.panel.setCell(col, 0, 4);
                            } else if (col == this.panel.getColumns() - 1) {
                                this.panel.setCell(col, 0, 6);
                            } else {
                                this.panel.setCell(col, 0, 5);
                            }
                        } else if (j <= step) {
                            if (this.panel.getCell(col, j == 0 ? j : j - 1) == 4) {
                                this.panel.setCell(col, j, 1);
                            } else if (this.panel.getCell(col, j == 0 ? j : j - 1) == 6) {
                                this.panel.setCell(col, j, 3);
                            } else if (this.panel.getCell(col, j == 0 ? j : j - 1) == 5) {
                                this.panel.setCell(col, j, 2);
                            } else if (this.panel.getCell(col, j == 0 ? j : j - 1) == 1) {
                                this.panel.setCell(col, j, 4);
                            } else if (this.panel.getCell(col, j == 0 ? j : j - 1) == 3) {
                                this.panel.setCell(col, j, 6);
                            } else if (this.panel.getCell(col, j == 0 ? j : j - 1) == 2) {
                                this.panel.setCell(col, j, 5);
                            }
                        }
                    }
                }
                try {
                    Game.getInstance().gameScreen.requestRender();
                    g.setColor(0);
                    // Items are drawn straight to the game graphics and flushed, since paint skips
                    // them while busy. Item 1 and then item 0 move down a row each step, and the
                    // exit label appears at row 0 on the last step.
                    if (step >= 1) {
                        drawItem(1, step - 1, g);
                    }
                    if (step >= 3) {
                        drawItem(0, step - 3, g);
                    }
                    if (step >= 5) {
                        drawItem(this.items.length - 1, 0, g);
                    }
                    Game.getInstance().gameScreen.flushGraphics();
                    Thread.sleep(this.delay);
                    step++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
            this.busy = false;
        } else {
            int row = 0;
            while (true) {
                if (row >= this.panel.getRows()) {
                    break;
                }
                for (int col = 0; col < this.panel.getColumns(); col++) {
                    // Even rows use tiles 1, 2 and 3 and odd rows use tiles 4, 5 and 6, with the
                    // first and last column taking the edge tiles.
                    if (row % 2 == 0) {
                        if (col == 0) {
                            this.panel.setCell(col, row, 1);
                        } else if (col == this.panel.getColumns() - 1) {
                            this.panel.setCell(col, row, 3);
                        } else {
                            this.panel.setCell(col, row, 2);
                        }
                    } else if (col == 0) {
                        this.panel.setCell(col, row, 4);
                    } else if (col == this.panel.getColumns() - 1) {
                        this.panel.setCell(col, row, 6);
                    } else {
                        this.panel.setCell(col, row, 5);
                    }
                }
                row++;
            }
        }
        Game.getInstance().gameScreen.inputLocked = false;
    }

    /**
     * Out-of-range indices draw nothing. Text is centred across the panel width and vertically
     * within a two-tile band that starts at row_index. A 12-pixel font at row 2 gives y = 0 + 2 +
     * 16 + 1 = 19.
     */
    private void drawItem(int item_index, int row_index, Graphics g) {
        if (item_index < this.items.length) {
            int x = this.panel.getX() + (((this.panel.getColumns() * this.cellWidth) - this.font.stringWidth(this.items[item_index])) / 2);
            int y = this.panelTop + (((2 * this.cellHeight) - this.font.getHeight()) / 2) + (row_index * this.cellHeight) + 1;
            g.setFont(this.font);
            g.drawString(this.items[item_index], x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Returns -1 when the exit entry, always last, is selected.
     */
    public final int selectedIndex() {
        if (this.index == this.items.length - 1) {
            return -1;
        }
        return this.index;
    }

    @Override // unnamed.Widget
    public final void release() {
        this.items = null;
        this.panel = null;
        super.release();
    }
}
