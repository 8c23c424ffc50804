/*
 * Base for game scenes: subclasses implement enter, onKey, isDone and release. The static helpers
 * forward widget, sprite, view and drawing calls to the gameScreen of Game.getInstance(), so
 * scenes need no reference of their own to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public abstract class Screen {
    public int layer;

    public abstract void enter() throws GameException;

    public abstract boolean isDone();

    public abstract void onKey(int i) throws GameException;

    public abstract void release();

    /**
     * Each helper looks up Game.getInstance() again on every call.
     */
    public static void addWidget(Widget widget) {
        Game.getInstance().gameScreen.addWidget(widget);
    }

    public static void removeWidget(Widget widget) {
        Game.getInstance().gameScreen.removeWidget(widget);
    }

    public static void addSprite(Sprite sprite) {
        Game.getInstance().gameScreen.addSprite(sprite);
    }

    public static void removeSprite(Sprite sprite) {
        Game.getInstance().gameScreen.removeSprite(sprite);
    }

    public static void centerView(int x, int y) {
        Game.getInstance().gameScreen.centerView(x, y);
    }

    public static void repaint() {
        Game.getInstance().gameScreen.requestRender();
    }

    public static int getWidth() {
        return Game.getInstance().gameScreen.getWidth();
    }

    public static int getHeight() {
        return Game.getInstance().gameScreen.getHeight();
    }

    /**
     * Returns the Game's graphics rather than one taken from gameScreen.
     */
    public static Graphics getGraphics() {
        return Game.getInstance().getGraphics();
    }

    public static void flushScreen() {
        Game.getInstance().gameScreen.flushGraphics();
    }
}
