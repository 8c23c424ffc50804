/*
 * Base for drawable widgets: the constructor reads the game screen's height into screenHeight, and
 * subclasses implement paint, which may throw GameException.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	public Widget()
	{
		Displayable screen = Game.getInstance().gameScreen;
		int screenWidth = screen.getWidth();
		this.screenHeight = screen.getHeight();
	}

	public abstract void paint(Graphics graphics) throws GameException;

	public void release()
	{
	}

	public int screenHeight;
	public boolean visible = true;
}
