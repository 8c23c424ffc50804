/*
 * Animates a four-sprite action menu for a MapScreen. start spirals the sprites out from the
 * screen centre, and runAnimation blinks one sprite until the game screen reports a key, then
 * hands that key to the owner's onKey. state holds the chosen direction index: -2 before start
 * finishes, 0 after, and whatever runAnimation last stored. leftFlag and rightFlag switch to
 * alternate frame sets and must be set before start. start must also run before runAnimation,
 * since only start creates the sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Four selection sprites orbiting the screen centre
 */

public final class OrbitCursor extends Widget
{
	private Sprite northSprite;
	private Sprite westSprite;
	private Sprite eastSprite;
	private Sprite southSprite;
	/**
	 * The direction index that MapScreen reads to choose an entry.
	 */
	public int state;
	private int centerX;
	private int centerY;
	/**
	 * Grows from 1 to 8 during start and scales how far the sprites sit from the centre.
	 */
	private int radius;
	/**
	 * The orbit angle in degrees, kept in the range 0 to 359 by start.
	 */
	private int angle;
	/**
	 * When 1, the west sprite uses frames 15 to 17 instead of 3 to 5.
	 */
	private int leftFlag;
	private int rightFlag;
	public final MapScreen owner;
	
	public OrbitCursor(MapScreen owner)
	{
		this.owner = owner;
		
		this.northSprite = null;
		this.westSprite = null;
		this.eastSprite = null;
		this.southSprite = null;
		this.state = -2;
		this.leftFlag = 0;
		this.rightFlag = 0;
	}

/**
 * start creates all four sprites together, so testing only the west sprite is enough to know the
 * others exist.
 */
@Override
public final void paint(final Graphics g) throws GameException
{
	
	//all sprites are drawn once the west sprite exists
	if (this.westSprite != null)
	{
		this.westSprite.paint(g);
	}

	if (this.westSprite != null)
	{
		this.northSprite.paint(g);
	}

	if (this.westSprite != null)
	{
		this.eastSprite.paint(g);
	}

	if (this.westSprite != null)
	{
		this.southSprite.paint(g);
	}
}

	/**
	 * Resets all sprites to their idle frames, then toggles the chosen one every 300 ms. With
	 * leftFlag 0, the west sprite goes 3, 4, 5, 4, 5 and so on. Because onKey can call
	 * runAnimation again, each direction key nests one more call.
	 */
	public final void runAnimation(final int newState)
	{
		this.state = newState;
		this.northSprite.setFrame(this.rightFlag == 1 ? 12 : 0);
		this.westSprite.setFrame(this.leftFlag == 1 ? 15 : 3);
		this.eastSprite.setFrame(6);
		this.southSprite.setFrame(this.rightFlag == 1 ? 9 : 12);
		int key = 0;

		try
		{
           //animate the chosen sprite until a key event arrives
           while ((key = Game.getInstance().gameScreen.consumePendingKey()) == 0)
		   {
           	switch (newState)
            {
                case 0:
                	//west sprite
                	if (this.westSprite.getFrame() == (this.leftFlag == 1 ? 15 : 3) || this.westSprite.getFrame() == (this.leftFlag == 1 ? 17 : 5))
                	{
                		this.westSprite.setFrame(this.leftFlag == 1 ? 16 : 4);
                	}
                	else
                	{
                		this.westSprite.setFrame(this.leftFlag == 1 ? 17 : 5);
                	}
                    break;
                case 1:
                	//south sprite
                	if (this.southSprite.getFrame() == (this.rightFlag == 1 ? 9 : 12) || this.southSprite.getFrame() == (this.rightFlag == 1 ? 11 : 14))
                	{
                		this.southSprite.setFrame(this.rightFlag == 1 ? 10 : 13);
                	}
                	else
                	{
                		this.southSprite.setFrame(this.rightFlag == 1 ? 11 : 14);
                	}	
                    break;
                case 2:
            		//east sprite
            		if (this.eastSprite.getFrame() == 6 || this.eastSprite.getFrame() == 8  )
            		{
            			this.eastSprite.setFrame(7);
            		}
            		else
            		{
            			this.eastSprite.setFrame(8);
            		}
                    break;
                case 3:
                	//north sprite
            		if (this.northSprite.getFrame() == (this.rightFlag == 1 ? 12 : 0) || this.northSprite.getFrame() == (this.rightFlag == 1 ? 14 : 2))
            		{
            			this.northSprite.setFrame(this.rightFlag == 1 ? 13 : 1);
            		}
            		else
            		{
            			this.northSprite.setFrame(this.rightFlag == 1 ? 14 : 2);
            		}	
                    break;
            }
            Game.getInstance().gameScreen.requestRender();
           Thread.sleep(300L);
		   }
        if (key != 0)
        {
        	// The pending key is forwarded only after the loop ends; if an exception ends the
        	// loop, nothing is forwarded.
        	this.owner.onKey(key);
        }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Reads sineTable by degree string, reflecting the angle into the first quadrant. For example,
	 * d = 120 reads x from key "60" and y from key "30" negated.
	 */
	private void positionSprites(final int i)
	{
		int a = 0;
        int b = 0;
        int x = 0;
        int y = 0;
        int d = i;
		if (d > 360)
		{
			d -= 360;
		}

		if (d < 0)
		{
			d = 360 - d;
		}

		if (d <= 90)
		{
			x = ((Integer)Game.getInstance().sineTable.get(String.valueOf(d))).intValue();
			y = ((Integer)Game.getInstance().sineTable.get(String.valueOf(90 - d))).intValue();
		}
		else if (d > 90 && d <= 180)
		{
			x = ((Integer)Game.getInstance().sineTable.get(String.valueOf(180 - d))).intValue();
			y = -((Integer)Game.getInstance().sineTable.get(String.valueOf(90 - (180 - d)))).intValue();
		}
		else if (d > 180 && d <= 270)
		{
			x = -((Integer)Game.getInstance().sineTable.get(String.valueOf(d - 180))).intValue();
			y = -((Integer)Game.getInstance().sineTable.get(String.valueOf(90 - (d - 180)))).intValue();
		}
		else if (d > 270 && d <= 360)
		{
		 	x = -((Integer)Game.getInstance().sineTable.get(String.valueOf(360 - d))).intValue();
			y = ((Integer)Game.getInstance().sineTable.get(String.valueOf(90 - (360 - d)))).intValue();
		}

		// Offsets are 2 * radius * value / 100000, and the four sprites sit at quarter-turn
		// rotations of (a, b) around the centre.
		a = 2 * this.radius * y / 100000;
	 	b = 2 * this.radius * x / 100000;
		this.westSprite.setPosition(this.centerX + a, this.centerY + b);
		this.eastSprite.setPosition(this.centerX + b, this.centerY - a);
		this.northSprite.setPosition(this.centerX - b, this.centerY + a);
		this.southSprite.setPosition(this.centerX - a, this.centerY - b);
	}
	
	/**
	 * Hides the map cursor and overlays and cuts the sheet into 15x15 frames. It then moves all
	 * four sprites out over eight 10 ms steps before setting state to 0.
	 */
	public final void start()
	{

		if (MapScreen.getMapView() != null)
		{
			MapScreen.getMapView().cursor = null;
			MapScreen.getMapView().unitsVisible = false;
		}
		final Image lg = DebugLog.loadImage("selections.png");

		this.northSprite = new Sprite(lg, 15, 15);
		this.westSprite = new Sprite(lg, 15, 15);
		this.eastSprite = new Sprite(lg, 15, 15);
		this.southSprite = new Sprite(lg, 15, 15);
		this.northSprite.setFrame(this.rightFlag == 1 ? 12 : 0);
		this.southSprite.setFrame(this.rightFlag == 1 ? 9 : 12);
		this.westSprite.setFrame(this.leftFlag == 1 ? 15 : 3);
		this.eastSprite.setFrame(6);
        this.radius = 1;
        this.angle = 0;
        // Centres a 15-pixel frame: a 240-pixel width gives (240 - 15) / 2 = 112.
        this.centerX = (Game.getInstance().gameScreen.getWidth() - 15) / 2;
        this.centerY = (Game.getInstance().gameScreen.getHeight() - 15) / 2;
		this.westSprite.setPosition(this.centerX, this.centerY);
		this.southSprite.setPosition(this.centerX, this.centerY);
		this.eastSprite.setPosition(this.centerX, this.centerY);
		this.northSprite.setPosition(this.centerX, this.centerY);
        // The angle steps by 120 degrees for radius 1 and 2, by 70 for 3 to 6, and by 10 for 7 and
        // 8, giving 120, 240, 310, 20, 90, 160, 170 and 180, so the spin slows as the sprites move
        // out.
        while (this.radius <= 8)
		{
        
			if (this.radius <= 2)
			{
                //fast orbit
                this.angle = (this.angle + 120) % 360;

			}
			else if (this.radius > 2 && this.radius <= 6)
			{
				//medium orbit
				this.angle = (this.angle + 70) % 360;
			}
			else if (this.radius > 6 && this.radius <= 8)
			{
				//slow orbit
				this.angle = (this.angle + 10) % 360;
			}

			this.positionSprites(this.angle);
			++this.radius;
			Game.getInstance().gameScreen.requestRender();
			try
			{
				Thread.sleep(10L);
			}
			catch (Exception ex)
			{
				DebugLog.logMessage(ex.toString());
				Screen.repaint();
			}
        
		}
	    // state becomes 0 only after the spiral ends, so key 5 before any direction key selects
	    // index 0.
	    this.state = 0;
	}
	
	public final void setLeftFlag(final int val)
	{
		this.leftFlag = val;
	}
	
	public final void setRightFlag(final int val)
	{
		this.rightFlag = val;
	}
	
}
