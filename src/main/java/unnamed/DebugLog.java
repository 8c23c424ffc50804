package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * This class is used to log exceptions and messages for debugging purposes.
 */

public final class DebugLog
{
  /*@ Language: Chinese
   * /** @link 创建新的debug log
   */
  public static Vector messages;

  static
  {
    messages = new Vector();
  }

  /*@ Language: Chinese
   * /** @link 显示异常信息
   */
  public static void logError(Exception e)
  {
    // Each exception adds two entries: its message, which may be null, then its toString.
    messages.addElement(e.getMessage());
    messages.addElement(e.toString());
    e.printStackTrace();
  }

  /*@ Language: Chinese
   * /** @link 加载位图，找不到时返回null
   */
  public static Image loadImage(String imagename)
  {
    try
    {
      // Any failure while loading returns null instead of throwing, so callers must check the
      // result.
      return ImageLoader.loadImage(imagename);
    }
    catch (Exception e)
    {
    }
    return null;
  }

  public static void logMessage(String message)
  {
    messages.addElement(message);
  }

}
