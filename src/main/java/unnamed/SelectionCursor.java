/*
 * Stores a tile coordinate and draws yellow diamond outlines on the current battle map's tiles. It
 * can also scroll the view to centre on the tile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The cursor on a battle map tile. With a size above 1 its four neighbours are marked too.
 */
public final class SelectionCursor {
    public int tileX;
    public int tileY;
    public int size;
    public boolean ready;

    public SelectionCursor(int tileX, int tileY, int size) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.size = size;
        // ready starts true, so MapView draws the cursor at once.
        this.ready = true;
    }

    /**
     * Only the coordinates change. No redraw or scroll happens until paintCursor or centerOnTile
     * is called.
     */
    public final void moveTo(int x, int y) {
        this.tileX = x;
        this.tileY = y;
    }

    /**
     * Centres the view on the tile.
     */
    public final void centerOnTile() {
        int[] pos = level().map.getTilePosition(this.tileX, this.tileY);
        Screen.centerView(pos[0], pos[1]);
        Screen.repaint();
    }

    /**
     * Draws a diamond on the tile, in map coordinates.
     */
    public final void paintCursor(Graphics g) {
        g.setColor(0xFFFF00);
        mark(g, this.tileX, this.tileY);
        if (this.size > 1) {
            mark(g, this.tileX - 1, this.tileY);
            mark(g, this.tileX + 1, this.tileY);
            mark(g, this.tileX, this.tileY - 1);
            mark(g, this.tileX, this.tileY + 1);
        }
    }

    private void mark(Graphics g, int x, int y) {
        TileMap map = level().map;
        int[] pos = map.getTilePosition(x, y);
        // Any position with a negative x is skipped, so neighbours that give one are not drawn.
        if (pos[0] < 0) {
            return;
        }
        int w = map.tileWidth;
        int h = map.tileHeight;
        // The four lines join the midpoints of the tile box's edges. A 24 by 12 tile at (0,0)
        // gives (0,6), (12,0), (24,6) and (12,12).
        g.drawLine(pos[0], pos[1] + h / 2, pos[0] + w / 2, pos[1]);
        g.drawLine(pos[0] + w / 2, pos[1], pos[0] + w, pos[1] + h / 2);
        g.drawLine(pos[0] + w, pos[1] + h / 2, pos[0] + w / 2, pos[1] + h);
        g.drawLine(pos[0] + w / 2, pos[1] + h, pos[0], pos[1] + h / 2);
    }

    private static MapLoader level() {
        // The current scene is read on every call and cast to MapScreen, so the cursor works only
        // while a map scene is current.
        return ((MapScreen) Game.getInstance().gameScreen.currentScene).level;
    }
}
