/*
 * Draws one class as a rectangle on the day canvas. The rectangle is placed vertically by its
 * start time of day, sized by the class length, and highlighted while the current moment falls
 * inside the class.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class NfCanvas_box {

  int inactiveFgColor = 0xEEEEEE;
  int inactiveBrColor = 0xDEDEDE;
  int activeFgColor = 0xEED14F;
  int activeBrColor = 0xFFE7A5;
  Canvas cv;
  NfDataPiece data;
  int x = 10;
  int y = 0;
  int w = 40;
  int h = 30;
  int oraOffset; //sample: 7, then the 07:00:00 time is drawn on top of the cvs
  int egyPixelMasodpercben; //sample: 30, 1px === 30sec, 2880px === 1 nap
  int num;
  boolean active;

  public NfCanvas_box(Canvas c, NfDataPiece data, int epm, int oo, int num) {
    cv = c;
    this.data = data;
    oraOffset = oo;
    egyPixelMasodpercben = epm;
    // Height follows duration with a 40-pixel minimum: 90 minutes is 5,400,000 ms, and /1000/68
    // gives 79 pixels, while a 30-minute class gets 40.
    h = Math.max(40, this.data.length / 1000 / egyPixelMasodpercben);
    // With x at 10, this leaves a 10-pixel margin on both sides.
    w = cv.getWidth() - 20;
    this.num = num;
  }

  public void draw(Graphics g, int ox, int oy) {
    ox = x + ox;
    Calendar now = Calendar.getInstance();
    active = data.start.before(now) && data.end.after(now);
    //Készítjük a vezérlő változókat
    int start = data.start.get(Calendar.HOUR_OF_DAY) * 3600;
    start += data.start.get(Calendar.MINUTE) * 60;
    oy = y + oy + (start / egyPixelMasodpercben) -
        (oraOffset * 3600 / egyPixelMasodpercben);
    g.setColor(active ? activeFgColor : inactiveFgColor);
    g.setStrokeStyle(g.SOLID);
    g.fillRect(ox, oy, w, h);
    g.setColor(active ? activeBrColor : inactiveBrColor);
    g.drawRect(ox, oy, w, h);
    g.setColor(0);
    g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    g.drawString("#" + num + " " + this.data.getTime(data.NICE_START) + "-" +
                 this.data.getTime(data.NICE_END), ox + 4, oy + 2,
                 g.TOP | g.LEFT);
    g.drawString(this.data.desc, ox + 4, oy + 2 + g.getFont().getHeight(),
                 g.TOP | g.LEFT);
  }

}
