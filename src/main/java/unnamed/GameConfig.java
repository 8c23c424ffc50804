package unnamed;

public final class GameConfig {

	public static byte mode = 0;

	public static boolean paused = false;

	/**
	 * Indexed by a unit's typeCode digit minus one, as MoveAction does.
	 */
	final public static int[] tileOffsets = {22, 20, 22, 33, 20, 22};

	public GameConfig() {
	}
}
