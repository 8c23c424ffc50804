/*
 * Builds a framed yes/no dialog on a grid of nine background tiles, with the question wrapped into
 * lines and an optional trade count on the last line. setup must run first: it sizes the frame,
 * splits the text and places both buttons, and paint draws nothing until it has. increase,
 * decrease and pressButton change only count or selected and then ask for a repaint, so each
 * change shows on the next paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A framed question with yes and no buttons (keys 4 and 6). Where max is above 0 the count to
 * trade is shown beside it; it starts at 1 and increase and decrease keep it within 1..max.
 */
public final class QuantityDialog extends Widget {
    public int count = 1;
    public int kind;
    private int max;
    private int selected;
    private String[] lines;
    private GridLayer grid;
    private Sprite yesButton;
    private Sprite noButton;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * charsPerLine 0 wraps the question at the width of the screen.
     */
    public final void setup(String question, int x, int y, Image background, int cellW, int cellH,
            Image yesImage, int yesW, int yesH, Image noImage, int noW, int noH, int kind, int max,
            int selected, int charsPerLine) {
        this.kind = kind;
        this.max = max;
        this.selected = selected;
        // The frame fills the screen width less an x margin on each side. For example, width 176,
        // x 8 and cellW 16 give 10 columns.
        int cols = (Screen.getWidth() - 2 * x) / cellW;
        // The two border columns are left out, and the width of one wide glyph sets the per-line
        // limit. 8 inner cells of 16 px with a 12 px glyph give 10 characters.
        int perLine = (cols - 2) * cellW / this.font.stringWidth("方");
        if (charsPerLine > 0 && charsPerLine < perLine) {
            perLine = charsPerLine;
        }
        // A 25-character question with 10 per line takes 3 lines, plus a fourth reserved for the
        // count when max is above 0.
        int lineCount = (question.length() + perLine - 1) / perLine + (max > 0 ? 1 : 0);
        this.lines = new String[lineCount];
        for (int i = 0; i * perLine < question.length(); i++) {
            this.lines[i] = question.substring(i * perLine, Math.min(question.length(), (i + 1) * perLine));
        }
        // Rows cover the text, the taller button and 8 px, plus the top and bottom border rows.
        // With 4 lines of 14 px and 20 px buttons, 84 / 16 + 2 gives 7 rows.
        int rows = (this.font.getHeight() * lineCount + Math.max(yesH, noH) + 8) / cellH + 2;
        this.grid = new GridLayer(cols, rows, background, cellW, cellH);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Tiles 1-3 form the top row, 4-6 the middle rows and 7-9 the bottom row, each as
                // left, middle and right. The top-left corner is tile 1 and the bottom-right is
                // tile 9.
                int tile = r == 0 ? 1 : r == rows - 1 ? 7 : 4;
                this.grid.setCell(c, r, tile + (c == 0 ? 0 : c == cols - 1 ? 2 : 1));
            }
        }
        this.grid.setPosition(x, y);
        this.yesButton = new Sprite(yesImage, yesW, yesH);
        this.noButton = new Sprite(noImage, noW, noH);
        this.noButton.setFrame(1);
        // The buttons sit 2 px above the top of the bottom border row.
        int buttonY = y + (rows - 1) * cellH - Math.max(yesH, noH) - 2;
        this.yesButton.setPosition(x + cellW, buttonY);
        this.noButton.setPosition(x + (cols - 1) * cellW - noW, buttonY);
        Screen.repaint();
    }

    public final void paint(Graphics g) {
        if (this.grid == null) {
            return;
        }
        this.grid.paint(g);
        g.setFont(this.font);
        g.setColor(0xFFFFFF);
        if (this.max > 0) {
            // The line reserved in setup is rewritten on every paint, so it always shows the
            // current count.
            this.lines[this.lines.length - 1] = "数量：" + this.count + "/" + this.max;
        }
        for (int i = 0; i < this.lines.length; i++) {
            g.drawString(this.lines[i], this.grid.getX() + 11, this.grid.getY() + 11 + i * this.font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        this.yesButton.paint(g);
        this.noButton.paint(g);
        Sprite chosen = this.selected == 0 ? this.yesButton : this.noButton;
        // Drawing width + 1 by height + 1 from one pixel up and left puts the rectangle just
        // outside the chosen button.
        g.drawRect(chosen.getX() - 1, chosen.getY() - 1, chosen.getWidth() + 1, chosen.getHeight() + 1);
    }

    public final void increase() {
        if (this.count < this.max) {
            this.count++;
        }
        Screen.repaint();
    }

    public final void decrease() {
        if (this.count > 1) {
            this.count--;
        }
        Screen.repaint();
    }

    /**
     * Marks button 0 (yes) or 1 (no) as the one pressed.
     */
    public final void pressButton(int button) {
        this.selected = button;
        Screen.repaint();
    }
}
