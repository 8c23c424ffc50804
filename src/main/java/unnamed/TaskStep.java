package unnamed;

/**
 * One step of a scripted event list. execute() starts it; while it is not done, each later key
 * goes to execute(int).
 */
public abstract class TaskStep {
    public char type;
    public boolean done;

    public abstract void execute() throws GameException;

    public abstract void execute(int key) throws GameException;
}
