/*
 * MIDlet entry point. The first startApp creates and shows the GameCanvas; after a pause, startApp
 * restores the screen that was current when pauseApp ran. The static instance gives other code the
 * running MIDlet and is cleared in destroyApp.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet
{
  public static MainMIDlet instance = null;
  private Displayable savedScreen;

  public void startApp()
  {
    if (savedScreen != null)
    {
      Display.getDisplay(this).setCurrent(savedScreen);
    } else
    {
      instance = this;
      GameCanvas canvas = new GameCanvas();
      Display.getDisplay(this).setCurrent(canvas);
    }
  }

  public void pauseApp()
  {
    savedScreen = Display.getDisplay(this).getCurrent();
  }

  public void destroyApp(boolean unconditional)
  {
    instance.notifyDestroyed();
    instance = null;
  }

  public MainMIDlet()
  {
    savedScreen = null;
    instance = this;
  }
}
