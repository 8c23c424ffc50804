/*
 * TiledLayer subclass that passes its grid size, tile image and tile dimensions unchanged to the
 * parent constructor.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class GridLayer extends TiledLayer {
    public GridLayer(int cols, int rows, Image image, int tileW, int tileH) {
        super(cols, rows, image, tileW, tileH);
    }
}
