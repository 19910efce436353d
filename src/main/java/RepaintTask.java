/*
 * Timer task that repaints AdSdk.getCanvas() and ignores any exception, a failed cast included.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * Repaints the ad SDK's canvas
 *
 */
public final class RepaintTask extends TimerTask
{
  public final void run()
  {
    try
    {
      ((Canvas)AdSdk.getCanvas()).repaint();
    }
    catch (Exception e)
    {
    }
  }
}
