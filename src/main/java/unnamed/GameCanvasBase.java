/*
 * Abstract canvas base passing its key-suppression flag to the platform canvas.
 */
package unnamed;

import com.alcatelonetouchx.JavaMagicGameCanvas;

public abstract class GameCanvasBase extends JavaMagicGameCanvas {
    public GameCanvasBase(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }
}
