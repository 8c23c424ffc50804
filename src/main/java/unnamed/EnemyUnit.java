package unnamed;

public final class EnemyUnit
  extends Unit
{
  /*@ Language: Chinese
   * /** @link 动作是否允许
   */
  public boolean autoMove;
  public EnemyUnit()
  {
    // Every instance carries group code '2'.
    groupCode = '2';
  }

}
