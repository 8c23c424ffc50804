/*
 * Scripted step that places unit unitIndex of the active map's loader on (cellX, cellY) facing
 * state, then walks it along a found path to (targetX, targetY) and marks itself done.
 */
package unnamed;

public final class MoveAction extends TaskStep {

    public  byte state;
    public  int unitIndex;
    public  int cellX;
    public  int cellY;
    public  int targetX;
    public  int targetY;

    public MoveAction(int actorIndex, int x, int y, int destX, int destY, byte facing) {
    	targetX = destX;
		targetY = destY;
		this.unitIndex = actorIndex;
        this.cellX = x;
        this.cellY = y;
        this.state = facing;
        this.type = 'm';
    }

    public final void execute()
    throws GameException {
		// Valid only while a MapScreen is the current scene; otherwise the cast throws
		// ClassCastException.
		MapScreen map = (MapScreen)Game.getInstance().gameScreen.currentScene;
		MapLoader loader = map.level;
        Unit unit = (Unit) loader.units.elementAt(unitIndex);
        unit.facing = state;
		Screen.repaint();
        // 到达指定位置
		int[] pos = loader.map.getTilePosition(cellX, cellY);
        // typeCode must be a digit 1 to 6, picking tileOffsets 0 to 5; for example '4' draws the
        // sprite 33 pixels above the tile position.
        unit.setScreenPosition(pos[0], pos[1] - GameConfig.tileOffsets[Integer.parseInt (new Character (unit.typeCode).toString()) - 1]);
        unit.damageTaken = 0;
        unit.column = cellX;
        unit.row = cellY;
        loader.getCells()[cellX][cellY].occupant = unit;
		Screen.repaint();
		//开始动画
		BattleUtil.computeMoveRange(unit, false);
		BattleUtil.applyMoves (unit, BattleUtil.findPath (unit, targetX, targetY));
        this.done = true;
    }

    public final void execute(int selected) {
    }
}
