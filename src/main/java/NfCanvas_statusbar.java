/*
 * Bottom strip showing either the current date and time or when the running or next class ends or
 * starts, rolling one text out and the other in when the mode changes. Two NFS_text slots share
 * the strip, and nfsPointer marks the visible one. swapText fills the other slot and starts a
 * timer that slides both down until the new one is in place. Each paint refreshes the visible text
 * unless a roll is running.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class NfCanvas_statusbar {

  NfCanvas base;
  Image backgroundImage = null;
  NFS_text[] nfsTexts = new NFS_text[2];
  int nfsPointer = 0;
  int sheight = 20;
  Timer textRollTimer;
  NFS_textRoller textRollTask;
  public static final int STATUSTEXT_DATE = 0;
  public static final int STATUSTEXT_EVENTINFO = 1;
  boolean textRollWorking = false;
  int statustext = STATUSTEXT_EVENTINFO;

  public NfCanvas_statusbar(NfCanvas c) {
    super();
    base = c;
    Image temp = null;
    try {
      temp = Image.createImage("/imgs/statusbar.png");
      // Crops the background to the canvas width and a 20-pixel height; if loading fails,
      // backgroundImage stays null.
      backgroundImage = Image.createImage(temp, 0, 0, base.getWidth(),
                                          sheight, Sprite.TRANS_NONE);
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    nfsTexts[0] = new NFS_text();
    nfsTexts[1] = new NFS_text();
    // The second slot starts one strip height above, outside the strip's image, so only slot 0
    // shows at first.
    nfsTexts[1].y = -sheight;
    nfsTexts[0].x = 2;
    nfsTexts[1].x = 2;
  }

  public void switchTo(int which) {
    boolean switchNeeded = (this.statustext != which);
    // The mode is stored before swapping so the incoming text is built for the new mode.
    this.statustext = which;
    if (switchNeeded)
      swapText();
  }

  public void paint(Graphics g, int ox, int oy) {
    int w = backgroundImage.getWidth();
    int h = backgroundImage.getHeight();
    updateStatusText();
    g.drawImage(backgroundImage, 0, base.getHeight() - backgroundImage.getHeight(),
                g.TOP | g.LEFT);
    nfsTexts[0].paint(g, 0, base.getHeight() - backgroundImage.getHeight(), w, h);
    nfsTexts[1].paint(g, 0, base.getHeight() - backgroundImage.getHeight(), w, h);
  }

  private void updateStatusText() {
    updateStatusText(statustext, nfsPointer);
  }

  private void updateStatusText(int st, int nfsPointerAct) {
    // While a roll runs, neither slot's text changes mid-slide.
    if (!textRollWorking)
      switch (st) {
        case STATUSTEXT_DATE:
          Calendar now = Calendar.getInstance();
          nfsTexts[nfsPointerAct].text = NfMisc.dateFormat(now,
              "%YYYY%-%MM%-%dd% %H%:%i%:%s% (%d%)");
          break;
        case STATUSTEXT_EVENTINFO:
          String str = "";
          Calendar now2 = Calendar.getInstance();
          // Event info only applies when the loaded day is today; any other day shows its own date
          // instead.
          if (NfMisc.sameDay(now2, base.day)) {
            Calendar lastEnd = null;
            int szunet = -1;
            NfCanvas_box nextOrActive = null;
            // Assumes boxes are in chronological order, and later matches overwrite earlier ones.
            // With classes 8-9, 10-11 and 12-13 at 9:30, only the second box has a past previous
            // end and a future start, giving szunet 1.
            for (int i = 0; i < base.boxes.length; i++) {
              Calendar mostEnd = base.boxes[i].data.end;
              Calendar mostStart = base.boxes[i].data.start;
              //Ha benne vagyunk valamiben:
              if (mostEnd.after(now2) && mostStart.before(now2)) {
                nextOrActive = base.boxes[i];
                szunet = 0;
              }
              //Rendes szünet
              if (lastEnd != null && lastEnd.before(now2) &&
                  mostStart.after(now2)) {
                nextOrActive = base.boxes[i];
                szunet = 1;
              }
              //Az első óra előtt vagyunk még
              if (i == 0 && mostStart.after(now2)) {
                nextOrActive = base.boxes[i];
                szunet = 2;
              }
              //Vége az összesnek, valóban
              if (i == base.boxes.length - 1 && mostEnd.before(now2)) {
                szunet = 3;
                nextOrActive = base.boxes[i];
              }
              lastEnd = mostEnd;
            }
            // -1 remains when no case matched, for example when now equals a start or end exactly,
            // because before and after are strict.
            if (szunet == -1 && base.boxes.length != 0)
              str = "Elszámoltam valamit, szólj!";
            if (szunet == 0)
              str = "#" + nextOrActive.num + " vége: " +
                  NfMisc.timeRemains(nextOrActive.data.end) + " múlva";
            if (szunet == 1 || szunet == 2)
              str = "#" + nextOrActive.num + " kezdődik: " +
                  NfMisc.timeRemains(nextOrActive.data.start) + " múlva";
            if (szunet == 3)
              str = "Ma már nincs több órád!:)";
            // Checked last, so it sets the text whenever the day has no boxes.
            if (base.boxes.length == 0)
              str = "Ma egy órád sincs!:)";
          }
          else {
            str = NfMisc.dateFormat(base.day, "%YYYY%-%MM%-%dd% (%D%)");
          }
          nfsTexts[nfsPointerAct].text = str;
      }
  }

  public void swapText() {
    if (!textRollWorking) {
      // (nfsPointer + 3) % 2 picks the other slot: 0 gives 1, and 1 gives 0.
      int nextText = (nfsPointer + 3) % 2;
      nfsTexts[nextText].y = -sheight;
      textRollTimer = new Timer();
      textRollTask = new NFS_textRoller(base);
      updateStatusText(statustext, nextText);
      textRollWorking = true;
      textRollTimer.schedule(textRollTask, 0, 20);
    }
  }

  private class NFS_textRoller
      extends TimerTask {

    NfCanvas base;

    public NFS_textRoller(NfCanvas c) {
      super();
      base = c;
    }

    /**
     * Both slots move 4 pixels per 20-ms tick. The incoming slot goes -20, -16, -12, -8, -4, 0, 4,
     * so the roll ends after six ticks with it at y 4 and nfsPointer switched.
     */
    public void run() {
      int nextText = (nfsPointer + 3) % 2;
      nfsTexts[nfsPointer].y += 4;
      nfsTexts[nextText].y += 4;
      base.repaint();
      if (nfsTexts[nextText].y > 0) {
        cancel();
        // Cancelling the Timer too ends its thread.
        textRollTimer.cancel();
        nfsPointer = nextText;
        textRollWorking = false;
      }
    }
  }

  private class NFS_text {

    public NFS_text() {
      super();
    }

    Image muImg = null;
    Image immuImg = null;
    Graphics tg;
    int prevY = 0;
    public String text = "";
    public String prevText = "";
    public int x = 0;
    public int y = 0;

    public void paint(Graphics g, int ox, int oy, int w, int h) {
      // Rebuilding only when the text or y changed avoids the per-pixel pass on every repaint.
      if (!text.equals(prevText) || prevY != y || immuImg == null) {
        // A new mutable image is white, so every opaque white pixel is made transparent
        // afterwards, letting the background show. The text colour 0xeeffff is not white and
        // survives. Anchor 0 counts as TOP|LEFT.
        muImg = Image.createImage(w, h);
        tg = muImg.getGraphics();
        tg.setColor(0xeeffff);
        tg.drawString(text, x, y, 0);
        int[] rgbImage = new int[w * h];
        muImg.getRGB(rgbImage, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgbImage.length; i++) {
          if (rgbImage[i] == 0xffffffff) {
            rgbImage[i] = 0x00000000;
          }
        }
        immuImg = Image.createRGBImage(rgbImage, w, h, true);
      }
      g.drawImage(immuImg, ox, oy, g.TOP | g.LEFT);
      prevText = text;
      prevY = y;
    }
  }
}
