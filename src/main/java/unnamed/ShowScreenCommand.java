/*
 * Ignores the resource argument and switches the main canvas to a newly created MapScene.
 */
package unnamed;

public final class ShowScreenCommand
    extends SquadLoader
{

  public final void loadFrom(String resource) throws GameException
  {
    MapScene scene = new MapScene();
    Game.getInstance().gameScreen.switchScene(scene);
  }
}
