package unnamed;

import java.util.Vector;

/**
 * A battle trigger. Type 'k' holds when every unit at index from..to of the level's units is dead,
 * type 'd' when the unit at index id is dead. A trigger fires once only; its steps then play.
 */
public final class ActionCondition {
    public char type;
    public byte id;
    public int from;
    public int to;
    public TaskStep[] steps;
    private boolean fired;

    public ActionCondition(byte id, short num, int from, int to) {
        this('k', id, num);
        this.from = from;
        this.to = to;
    }

    public ActionCondition(char type, byte id, short num) {
        this.type = type;
        this.id = id;
        this.steps = new TaskStep[num];
    }

    public final boolean evaluate() {
        if (this.fired) {
            return false;
        }
        Vector units = ((MapScreen) Game.getInstance().gameScreen.currentScene).level.units;
        boolean holds;
        if (this.type == 'k') {
            holds = true;
            for (int i = this.from; i <= this.to; i++) {
                holds = holds && ((Unit) units.elementAt(i)).isDead();
            }
        } else {
            holds = this.type == 'd' && ((Unit) units.elementAt(this.id)).isDead();
        }
        this.fired = holds;
        return holds;
    }
}
