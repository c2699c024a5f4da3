/*
 * Full-screen canvas that draws one day's classes as boxes over a striped timeline, with a status
 * strip along the bottom. The constructor starts a one-second repaint timer and centres the view
 * on the current time of day. loadDay must then fill day and boxes before the first paint, since
 * paint and the status bar read both. Up and down keys drive a TimerTask that shifts scrollTop,
 * which paint hands to the timeline, every box and the status bar, while the side keys ask NfMain
 * to show the neighbouring day.
 */
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class NfCanvas
    extends Canvas
    implements CommandListener {

  Command back;
  NfMain main;
  NfCanvas_box[] boxes = null;
  int onePxInSec;
  int hourOffset;
  int scrollTop = 0;
  int scrollLeft = 0;
  int lastKey = 0;
  boolean keyPressed = false;
  NfCanvas_scroller scrollTask;
  NfCanvas_redraw redrawTask;
  Timer scrollTimer;
  Timer redrawTimer;
  NfCanvas_timeline timeline;
  NfCanvas_statusbar statusbar;
  int timeScaleHeightInHour = 24;
  Calendar day = null;
  Command cmdExit = new Command("Kilépés", Command.EXIT, 0);
  Command cmdAbout = new Command("A programról", Command.OK, 0);
  Command cmdHelp = new Command("Súgó", Command.HELP, 0);
  Command cmdFiler = new Command("File választás", Command.OK, 0);

  public NfCanvas(NfMain mmain) {
    super();
    main = mmain;
    timeline = new NfCanvas_timeline(this);
    statusbar = new NfCanvas_statusbar(this);
    scrollTask = new NfCanvas_scroller(this);
    scrollTimer = new Timer();
    redrawTask = new NfCanvas_redraw(this);
    redrawTimer = new Timer();
    // Repainting once a second lets the time marker, the active box and the status text follow the
    // clock with no input.
    redrawTimer.schedule(redrawTask, 0, 1000);
    setFullScreenMode(true);
    this.onePxInSec = 68;
    this.hourOffset = 0;
    // Puts the current time mid-screen: if getSecondsFromToday returns 43200, 43200/68 = 635, so
    // scrollTop = height/2 - 635, the same offset the timeline uses for its marker.
    scrollTop = -(NfMisc.getSecondsFromToday() / onePxInSec - hourOffset * 3600 /
                  onePxInSec) + getHeight() / 2;
    addCommand(cmdHelp);
    addCommand(cmdAbout);
    addCommand(cmdFiler);
    addCommand(cmdExit);
  }

  /**
   * Months are zero-based because month goes straight into Calendar.MONTH; boxes are numbered from
   * 1 in the order listItems returns them.
   */
  public void loadDay(int year, int month, int day) {
    Calendar now = Calendar.getInstance();
    now.set(Calendar.YEAR, year);
    now.set(Calendar.MONTH, month);
    now.set(Calendar.DAY_OF_MONTH, day);
    now.set(Calendar.HOUR_OF_DAY, 0);
    now.set(Calendar.MINUTE, 0);
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MILLISECOND, 0);
    this.day = now;
    NfDataPiece[] dailyBoxes = this.main.nfdb.listItems(year, month, day);
    boxes = new NfCanvas_box[dailyBoxes.length];
    for (int i = 0; i < dailyBoxes.length; i++) {
      boxes[i] = new NfCanvas_box(this, dailyBoxes[i], onePxInSec, hourOffset,
                                  (i + 1));
    }
  }

  public void paint(Graphics g) {
    timeline.paint(g, scrollLeft, scrollTop);
    for (int i = 0; i < boxes.length; i++) {
      boxes[i].draw(g, scrollLeft, scrollTop);
    }
    statusbar.paint(g, scrollLeft, scrollTop);
  }

  /**
   * Each command is tested on its own, and at most one matches since they are distinct objects.
   */
  public void commandAction(Command c, Displayable d) {
    if (c == cmdExit) {main.exitMIDlet();}
    if (c == cmdAbout) {main.showAboutForm();}
    if (c == cmdHelp) {main.showHelpForm();}
    if (c == cmdFiler) {main.switchDisplayable(null, main.getFileBrowser());}
  }

  /**
   * Each tick moves scrollTop by direction while it is inside [scrMin, scrMax], or one step back
   * toward the range when it is outside; the task cancels itself whenever a tick ends outside the
   * range.
   */
  private static class NfCanvas_scroller
      extends TimerTask {

    public static final int SCROLL_DOWN = -1;
    public static final int SCROLL_UP = 1;
    NfCanvas base;
    int direction;
    int scrMax;
    int scrMin;

    public NfCanvas_scroller(NfCanvas c) {
      super();
      direction = 0;
      scrMax = scrMin = 0;
      base = c;
    }

    public void scrollSetup(int dir, int rate, int scMin, int scMax) {
      scrMax = scMax;
      scrMin = scMin;
      direction = dir * rate;
    }

    public void run() {
      if ( (base.scrollTop > scrMax && direction <= 0) ||
          (base.scrollTop < scrMin && direction >= 0) ||
          (base.scrollTop < scrMax && base.scrollTop > scrMin)) {
        base.scrollTop += direction;
        base.repaint();
      }
      if (base.scrollTop > scrMax || base.scrollTop < scrMin) {
        cancel();
      }
    }
  }

  protected void keyPressed(int key) {
    keyPressed = true;
    lastKey = key;
    if (key == -11) {this.main.exitMIDlet();}
    if (key == KEY_NUM1) {//1-es gomb
      statusbar.switchTo(statusbar.STATUSTEXT_DATE);
    }
    if (key == KEY_NUM2) {//2-es gomb
      statusbar.switchTo(statusbar.STATUSTEXT_EVENTINFO);
    }
    if (key == -3) {//balra tiltás
      this.main.nfCanvas_showday(NfMisc.addDay(this.day, -1));
    }
    if (key == -4) {//jobbra tiltás
      this.main.nfCanvas_showday(NfMisc.addDay(this.day, 1));
    }
    if (key == -1 || key == -2) {
      // range is one day's height in pixels: 24*3600/68 = 1270, so scrolling stays within about
      // ±1270.
      int range = (timeScaleHeightInHour * 3600) / onePxInSec;
      // A cancelled Timer or TimerTask cannot be scheduled again, so each press builds new ones,
      // and keyReleased cancels them.
      scrollTimer = new Timer();
      scrollTask = new NfCanvas_scroller(this);
      if (key == -1) {
        scrollTask.scrollSetup(NfCanvas_scroller.SCROLL_UP, 10, -range,
                               range);
      }
      if (key == -2) {
        scrollTask.scrollSetup(NfCanvas_scroller.SCROLL_DOWN, 10, -range,
                               range);
      }
      // Ten pixels every 20 ms is 500 pixels per second; SCROLL_UP raises scrollTop, which moves
      // the content down the screen.
      scrollTimer.schedule(scrollTask, 0, 20);
    }
  }

  /**
   * Any release stops scrolling. It can run before any scroll press because the constructor
   * already set scrollTask and scrollTimer.
   */
  protected void keyReleased(int key) {
    keyPressed = false;
    scrollTask.cancel();
    scrollTimer.cancel();
  }

  private static class NfCanvas_redraw
      extends TimerTask {

    NfCanvas base;

    public NfCanvas_redraw(NfCanvas c) {
      super();
      base = c;
    }

    public void run() {
      base.repaint();
    }
  }
}
