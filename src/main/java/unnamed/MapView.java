/*
 * Draws the battle map inside a viewport and keeps an ordered stack of tile layers for it. In the
 * map scene (sceneState 4), paint draws the layers, units, cursor and, for every map cell, its
 * label box, neighbour icons and living occupant in map coordinates. It then restores the caller's
 * translation and clip and draws effects, floating damage numbers and a bobbing arrow over the
 * active unit in screen coordinates. In any other scene only the registered layers are drawn.
 * addLayer keeps the layers array and layerCount consistent through insertLayer and removeLayer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class MapView extends Widget {
    public MapSprite[] units;
    public boolean unitsVisible;
    public SelectionCursor cursor;
    public Sprite[] effects;
    /**
     * Each element is an int[3] of x, y and value; every paint draws it on the game's graphics and
     * moves its y up by 10 pixels.
     */
    public Vector damageNumbers;
    /**
     * Indexed by the first entry of a cell's neighbour record minus one, so icon code 1 uses
     * icons[0].
     */
    public Sprite[] icons;
    public char[] tiles;
    /**
     * Starts with four slots and grows by four when full; only the first layerCount entries are
     * live.
     */
    private AnimatedTileGrid[] layers = new AnimatedTileGrid[4];
    private int layerCount;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    /**
     * Flipped each time the arrow's 500 ms interval runs out; when true the arrow is drawn 5
     * pixels higher.
     */
    public boolean arrowUp;
    /**
     * Time of the last arrow flip; animated layers compare against it too, so both switch on the
     * same 500 ms beat.
     */
    public long lastBlink;

    @Override // unnamed.Widget
    public final void paint(Graphics g) throws GameException {
        MainCanvas screen = Game.getInstance().gameScreen;
        // The clip is saved so it can be put back after drawing in map coordinates.
        int save_x = g.getClipX();
        int save_y = g.getClipY();
        int save_w = g.getClipWidth();
        int save_h = g.getClipHeight();
        if (screen.sceneState == 4) {
            MapScreen scene = (MapScreen) screen.currentScene;
            MapCell[][] cells = scene.level.map.cells;
            // Shifting by the view origin puts map point (viewX, viewY) at the current origin; the
            // clip then limits drawing to the viewport size, intersected with the existing clip.
            g.translate(0 - this.viewX, 0 - this.viewY);
            g.clipRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
            Sprite boxSprite = new Sprite(DebugLog.loadImage("box.png"), 24, 24);
            // Walks the whole array rather than layerCount, so empty slots are skipped by the null
            // check; the highest index is drawn first and index 0 ends on top.
            for (int i = this.layers.length - 1; i >= 0; i--) {
                AnimatedTileGrid map = this.layers[i];
                if (map != null) {
                    // Animated layers step only when more than 500 ms have passed since lastBlink,
                    // which is reset below when the arrow flips.
                    if (map.animated && System.currentTimeMillis() - this.lastBlink > 500) {
                        map.advancePhase();
                    }
                    map.paint(g);
                }
            }
            if (this.unitsVisible && this.units != null) {
                for (int i = 0; i < this.units.length; i++) {
                    this.units[i].paint(g);
                }
            }
            if (this.cursor != null && this.cursor.ready) {
                this.cursor.paintCursor(g);
            }
            // For each second index j, the first index i runs from high to low; this order decides
            // which labels, icons and occupants overlap which.
            for (int j = 0; j < cells[0].length; j++) {
                for (int i = cells.length - 1; i >= 0; i--) {
                    MapCell cell = cells[i][j];
                    if (cell.label != null) {
                        // A labelled cell gets the 24x24 box drawn 12 pixels above the position
                        // held in its scratch pair.
                        int[] curPos = cell.scratch;
                        boxSprite.setPosition(curPos[0], curPos[1] - 12);
                        boxSprite.paint(g);
                    }
                    int[][] neighbors = cell.neighbors;
                    if (neighbors != null) {
                        for (int n = 0; n < neighbors.length; n++) {
                            // Each neighbour record is {icon code, x, y}, with a 1-based icon
                            // code.
                            Sprite iconSprite = this.icons[neighbors[n][0] - 1];
                            iconSprite.setPosition(neighbors[n][1], neighbors[n][2]);
                            iconSprite.paint(g);
                        }
                    }
                    Unit occupant = cell.occupant;
                    if (occupant != null && !occupant.isDead()) {
                        occupant.paint(g);
                    }
                }
            }
            // Undoing the translation and restoring the saved clip puts everything below back in
            // screen coordinates.
            g.translate(this.viewX, this.viewY);
            g.setClip(save_x, save_y, save_w, save_h);
            if (this.effects != null) {
                for (int i = 0; i < this.effects.length; i++) {
                    this.effects[i].paint(g);
                }
            }
            Graphics screenGraphics = Game.getInstance().getGraphics();
            if (this.damageNumbers != null) {
                screenGraphics.setColor(200, 200, 200);
                for (int i = 0; i < this.damageNumbers.size(); i++) {
                    int[] dmg = (int[]) this.damageNumbers.elementAt(i);
                    // A value of -9999 or less shows a fixed label instead of the number, zero
                    // shows another fixed label, other negatives print as they are and positives
                    // get a leading plus, so 15 prints as +15.
                    if (dmg[2] < 0) {
                        if (dmg[2] <= -9999) {
                            screenGraphics.drawString("击溃", dmg[0], dmg[1], Graphics.TOP | Graphics.HCENTER);
                        } else {
                            screenGraphics.drawString(new StringBuffer().append(dmg[2]).toString(), dmg[0], dmg[1], Graphics.TOP | Graphics.HCENTER);
                        }
                    } else if (dmg[2] == 0) {
                        screenGraphics.drawString("失败", dmg[0], dmg[1], Graphics.TOP | Graphics.HCENTER);
                    } else {
                        screenGraphics.drawString(new StringBuffer("+").append(dmg[2]).toString(), dmg[0], dmg[1], Graphics.TOP | Graphics.HCENTER);
                    }
                    dmg[1] = dmg[1] - 10;
                }
                g.setColor(149, 15, 122);
            }
            Sprite arrow = new Sprite(DebugLog.loadImage("arrow.png"));
            // The arrow marks the unit at scene.unitIndex in the level's sorted unit list.
            Unit prot = (Unit) scene.level.sortedUnits.elementAt(scene.unitIndex);
            int offY = 0;
            if (this.arrowUp) {
                offY = 5;
            }
            // Both branches place the arrow the same way: centred over the unit's sprite and 7
            // pixels plus offY above it, less the screen view offset. For example, a 24-pixel
            // sprite and a 10-pixel arrow give x = screenX - viewX + 12 - 5. Only the second
            // branch flips arrowUp and restarts the interval.
            if (System.currentTimeMillis() - this.lastBlink <= 500) {
                arrow.setPosition((prot.screenX - screen.viewX) + (prot.sprite.getWidth() / 2) + (-(arrow.getWidth() / 2)), (prot.screenY - screen.viewY) + (-arrow.getHeight()) + (-7) + (-offY));
            } else {
                arrow.setPosition((prot.screenX - screen.viewX) + (prot.sprite.getWidth() / 2) + (-(arrow.getWidth() / 2)), (prot.screenY - screen.viewY) + (-arrow.getHeight()) + (-7) + (-offY));
                this.arrowUp = !this.arrowUp;
                this.lastBlink = System.currentTimeMillis();
            }
            arrow.paint(g);
            return;
        }
        // Outside the map scene only the live layers are drawn, highest index first, with the same
        // viewport translation and clip.
        g.translate(0 - this.viewX, 0 - this.viewY);
        g.clipRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
        for (int i = this.layerCount - 1; i >= 0; i--) {
            this.layers[i].paint(g);
        }
        g.translate(this.viewX, this.viewY);
        g.setClip(save_x, save_y, save_w, save_h);
    }

    /**
     * Any existing entry for the layer is removed first, so a layer is held at most once.
     * Re-adding moves it to the end, where it is drawn first and therefore lowest.
     */
    public final void addLayer(AnimatedTileGrid layer) {
        removeLayer(layer);
        insertLayer(layer, this.layerCount);
    }

    /**
     * Shifts the entries from index upward by one and stores the layer there; when the array is
     * full it first copies into one four slots larger, so four live layers grow it to eight.
     */
    private void insertLayer(AnimatedTileGrid layer, int index) {
        if (this.layerCount == this.layers.length) {
            AnimatedTileGrid[] dest = new AnimatedTileGrid[this.layerCount + 4];
            System.arraycopy(this.layers, 0, dest, 0, this.layerCount);
            System.arraycopy(this.layers, index, dest, index + 1, this.layerCount - index);
            this.layers = dest;
        } else {
            System.arraycopy(this.layers, index, this.layers, index + 1, this.layerCount - index);
        }
        this.layers[index] = layer;
        this.layerCount++;
    }

    /**
     * A null layer throws NullPointerException; otherwise it scans from the top down and removes
     * every match, so a removal never shifts an index still to be checked.
     */
    private void removeLayer(AnimatedTileGrid layer) {
        if (layer == null) {
            throw new NullPointerException();
        }
        int i = this.layerCount;
        while (true) {
            i--;
            if (i >= 0) {
                if (this.layers[i] == layer) {
                    removeLayerAt(i);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Closes the gap by shifting later entries down one, then clears the freed last slot so the
     * array keeps no stale reference.
     */
    private void removeLayerAt(int index) {
        System.arraycopy(this.layers, index + 1, this.layers, index, (this.layerCount - index) - 1);
        AnimatedTileGrid[] layerArray = this.layers;
        int last = this.layerCount - 1;
        this.layerCount = last;
        layerArray[last] = null;
    }

    /**
     * Only indices below layerCount are valid; index 0 is the layer painted last.
     */
    public final AnimatedTileGrid getLayer(int index) {
        if (index < 0 || index >= this.layerCount) {
            throw new IndexOutOfBoundsException();
        }
        return this.layers[index];
    }

    public final void setViewport(int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException();
        }
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Also clears the level's map cells when the map scene is active, then drops every array and
     * list; paint and the layer methods use layers, so they need a view that has not been
     * released.
     */
    @Override // unnamed.Widget
    public final void release() {
        this.units = null;
        MainCanvas screen = Game.getInstance().gameScreen;
        if (screen.sceneState == 4) {
            MapCell[][] cells = ((MapScreen) screen.currentScene).level.getCells();
            for (int j = 0; j < cells[0].length; j++) {
                for (int i = cells.length - 1; i >= 0; i--) {
                    cells[i][j] = null;
                }
            }
        }
        this.cursor = null;
        this.damageNumbers = null;
        this.effects = null;
        this.icons = null;
        this.tiles = null;
        this.layers = null;
        super.release();
    }
}
