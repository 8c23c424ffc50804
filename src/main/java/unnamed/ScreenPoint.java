/*
 * Holds an x,y position, clamping negative coordinates to zero on construction.
 */
package unnamed;

public abstract class ScreenPoint {
   public int x;
   public int y;

   public ScreenPoint(int x, int y) {
      this.x = x >= 0?x:0;
      this.y = y >= 0?y:0;
   }
}
