/*
 * Map grid cell holding a kind, an optional label and the occupying unit; construction sets the
 * kind and allocates a two-slot scratch array.
 */
package unnamed;

public final class MapCell {

	// -1 为障碍格, -2 为不可通行
    public int	 kind = 1;
	public String    label;
	public boolean visible;
	public int[] data;
	public int[] extraData;
	public boolean solid;
	public int	count;
	public int[]  scratch;
	public Unit occupant;
	public int[][]     neighbors;

		public MapCell(int kind) {
		this.kind = kind;
		this.scratch = new int[2];
	}
}
