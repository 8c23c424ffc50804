package unnamed;

/**
 * Task step 'r': records an event in the player's progress, which StageTransition's "e:"
 * conditions read. It is done at once.
 */
public final class MessageStep extends TaskStep {
    private String event;

    public MessageStep(String event) {
        this.event = event;
        this.type = 'r';
    }

    public final void execute() {
        PlayerData progress = Game.getInstance().progress;
        if (!progress.hasEvent(this.event)) {
            progress.events.addElement(this.event);
        }
        this.done = true;
    }

    public final void execute(int key) {
    }
}
