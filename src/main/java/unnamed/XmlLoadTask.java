package unnamed;

/**
 * Loading state (layer 2): reads the text of one id from /fn1.dat and hands it on, a battle map
 * ("battle_...") to MapLoader and the stage map and town to ShowScreenCommand. The loader switches
 * to the next scene itself, which is then drawn.
 */
public final class XmlLoadTask extends Screen {
    private String id;

    public XmlLoadTask(String id) {
        this.id = id;
        this.layer = 2;
    }

    public final void enter() throws GameException {
        MainCanvas screen = Game.getInstance().gameScreen;
        screen.clearScene();
        screen.drawLoadingBar();
        String text = ImageLoader.loadText(this.id);
        if (this.id.startsWith("battle")) {
            new MapLoader().loadFrom(text);
        } else {
            new ShowScreenCommand().loadFrom(text);
        }
        screen.requestRender();
    }

    public final boolean isDone() {
        return true;
    }

    public final void onKey(int key) {
    }

    public final void release() {
    }
}
