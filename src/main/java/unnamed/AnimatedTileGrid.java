package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One tile layer of a battle map. offset is the layer's distance below the top layer; animated
 * marks a floor layer, whose animated tiles advancePhase steps on.
 */
public final class AnimatedTileGrid extends GridLayer {
    public int offset;
    public boolean animated;
    private int tileCount;

    public AnimatedTileGrid(int cols, int rows, Image image, int tileW, int tileH, int offset, boolean animated) {
        super(cols, rows, image, tileW, tileH);
        this.offset = offset;
        this.animated = animated;
        this.tileCount = (image.getWidth() / tileW) * (image.getHeight() / tileH);
    }

    /**
     * Every animated tile shows the next tile of the image, the last one wrapping to the first.
     */
    public final void advancePhase() {
        try {
            for (int index = -1; ; index--) {
                setAnimatedTile(index, getAnimatedTile(index) % this.tileCount + 1);
            }
        } catch (IndexOutOfBoundsException e) {
            // past the last animated tile
        }
    }
}
