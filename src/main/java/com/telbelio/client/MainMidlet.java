/*
 * Starts the game on the MIDP platform. startApp fills the shared Game object's sine table, stores
 * the MIDlet there, creates the main canvas, shows it and starts its loop, and logs any exception
 * the loop throws. destroyApp clears the canvas's running flag, clears its scene and reports the
 * MIDlet as destroyed. destroySafely calls destroyApp for an in-game exit.
 */
package com.telbelio.client;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.DebugLog;
import unnamed.Game;
import unnamed.MainCanvas;

public class MainMidlet
  extends MIDlet
{
  public MainMidlet()
  {
  }

  public void startApp() throws MIDletStateChangeException
  {
    Game.getInstance().initSineTable();
    Game.getInstance().midlet = this;
    Game.getInstance().gameScreen = new MainCanvas(false);
    Display.getDisplay(this).setCurrent(Game.getInstance().gameScreen);
    Game.getInstance().midlet = this;

    try
    {
      Game.getInstance().gameScreen.startLoop();
    }
    catch (Exception e)
    {
      DebugLog.logError(e);
    }
  }

  //  Pause
  public void pauseApp()
  {
    MainCanvas.logPause();
  }

  //  当包销毁时
  public void destroyApp(boolean unconditional) throws MIDletStateChangeException
  {
    // The running flag is cleared before the scene is cleared and before the platform is told the
    // MIDlet is gone.
    Game.getInstance().gameScreen.running = false;
    Game.getInstance().gameScreen.clearScene();
    notifyDestroyed();

  }

  //  退出游戏关闭系统平台
  public final void destroySafely()
  {
    try
    {
      // Passes true to ask for unconditional destruction; the checked exception is only printed,
      // so callers never see it.
      this.destroyApp(true);
    }
    catch (MIDletStateChangeException e)
    {
      e.printStackTrace();
    }
  }
}
