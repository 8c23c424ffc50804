/*
 * Static shared values: a loading step, a frame toggle, and vertical tile offsets picked by unit
 * type.
 */
package unnamed;

public final class GameConfig {

	public static byte loadingStep = 0;

	public static boolean frameToggle = false;

	final public static int[] tileOffsets = {22, 20, 22, 33, 20, 22};

	public GameConfig() {
	}
}
