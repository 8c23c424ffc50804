package unnamed;

public final class PacketTypeTwo
  extends Unit
{
  /*@ Language: Chinese
   * /** @link 动作是否允许
   */
  public boolean enabled;
  public PacketTypeTwo()
  {
    // Every instance carries group code '2'.
    groupCode = '2';
  }

}
