package unnamed;

public final class PacketTypeThree
  extends Unit
{
  public PacketTypeThree()
  {
    // Every instance carries group code '3'.
    groupCode = '3';
  }
}
