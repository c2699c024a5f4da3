/*
 * Paints the day's background as alternating stripes that scroll with oy. On the loaded day, if it
 * is today, it overlays a marker image centred on the current time.
 */
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class NfCanvas_timeline {

  public int timelineColor1 = 0xDCE4F9;
  public int timelineColor2 = 0xFFFFFF;
  public int lineHeight = 1200;
  NfCanvas base = null;
  Image timeLineImage;

  public NfCanvas_timeline(NfCanvas c) {
    base = c;
    Image temp = null;
    try {
      temp = Image.createImage("/imgs/timeline.png");
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    // Takes a canvas-wide slice from the middle of the image's width, at full height.
    timeLineImage = Image.createImage(temp, temp.getWidth() / 2 - c.getWidth() / 2, 0, base.getWidth(),
                                      temp.getHeight(), Sprite.TRANS_NONE);
  }

  public void paint(Graphics g, int ox, int oy) {
    Calendar now = Calendar.getInstance();
    int timelineYpos = oy + NfMisc.getSecondsFromToday() / base.onePxInSec -
        base.hourOffset * 3600 / base.onePxInSec;
    int pmax = oy + base.getHeight();
    // Each stripe covers 1200 seconds: 1200/68 = 17 pixels, and the two colours repeat every 34.
    int stepSize = lineHeight / base.onePxInSec;
    // Drawing begins up to two periods above the top so the stripes keep their phase as oy
    // changes. Java's % can be negative: oy -100 gives an offset of 66.
    int stepOffset = stepSize * 2 - oy % (stepSize * 2);
    int ps = oy - stepOffset;
    for (int py = ps; py < pmax; py += stepSize) {
      int color = ( (py - ps) % (stepSize * 2) == 0) ? timelineColor1 :
          timelineColor2;
      g.setColor(color);
      g.fillRect(0, py - oy, base.getWidth(), stepSize);
      g.setColor(0);
    }
    if (NfMisc.sameDay(now, base.day)) {
      g.drawImage(timeLineImage, ox, timelineYpos - timeLineImage.getHeight() / 2,
                g.TOP | g.LEFT);
    }
  }
}
