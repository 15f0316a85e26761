/*
 * Shows a centred logo on a white background for two seconds after construction. After that, each
 * paint call passes control to showSoundSet or showCover, depending on DeviceInfo.soundSelected.
 */
package unnamed;

import com.GameCanvas;
import com.Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen
{
  private Image logoImage;
  private long displayDuration;
  private int backgroundColor;
  private long startTime;
  
  public SplashScreen()
  {
    logoImage = ResourceLoader.loadImage("/logo.png");
    startTime = System.currentTimeMillis();
    displayDuration = 2000L;
    backgroundColor = 0xFFFFFF;
  }
  
  public final void paint(Graphics graphics)
  {
    // The switch is made inside paint, so it happens at the first repaint after 2000 ms.
    if (System.currentTimeMillis() - startTime <= displayDuration)
    {
      // Display logo screen
      graphics.setColor(backgroundColor);
      graphics.fillRect(0, 0, GameCanvas.instance.getWidth(), GameCanvas.instance.getHeight());
      graphics.drawImage(logoImage, 
          GameCanvas.instance.getWidth() >> 1, 
          GameCanvas.instance.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }
    else
    {
      // Show appropriate screen based on sound selection
      if (DeviceInfo.soundSelected)
      {
        Main.self.showSoundSet();
      }
      else
      {
        Main.self.showCover();
      }
    }
  }
}
