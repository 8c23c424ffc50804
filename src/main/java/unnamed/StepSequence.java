package unnamed;

/**
 * Runs task steps in order, one key at a time. A step not yet started gets execute(); a started one
 * gets execute(key) until it is done. A step that is done right after execute() lets the next one
 * start in the same call.
 */
public final class StepSequence {
    private TaskStep[] steps;
    private int current;
    private boolean started;
    public boolean finished;

    public StepSequence(TaskStep[] steps) {
        this.steps = steps;
        this.finished = steps == null || steps.length == 0;
    }

    public final void dispatch(int key) throws GameException {
        if (this.finished) {
            return;
        }
        TaskStep step = this.steps[this.current];
        if (this.started) {
            step.execute(key);
        } else {
            this.started = true;
            step.execute();
        }
        while (step.done) {
            this.started = false;
            if (++this.current == this.steps.length) {
                this.finished = true;
                return;
            }
            step = this.steps[this.current];
            this.started = true;
            step.execute();
        }
    }
}
