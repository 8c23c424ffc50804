/*
 * LayerManager subclass that adds no fields or behaviour of its own.
 */
package unnamed;

import javax.microedition.lcdui.game.LayerManager;

public final class GameLayers extends LayerManager {
}
