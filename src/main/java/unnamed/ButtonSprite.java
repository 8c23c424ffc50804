package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite with nothing added.
 */
public class ButtonSprite extends Sprite {
    public ButtonSprite(Image image) {
        super(image);
    }

    public ButtonSprite(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }

    public ButtonSprite(Sprite sprite) {
        super(sprite);
    }
}
