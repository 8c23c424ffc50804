/*
 * A map unit that sets its group code to '3' when created.
 */
package unnamed;

public final class NpcUnit
  extends Unit
{
  public NpcUnit()
  {
    groupCode = '3';
  }
}
