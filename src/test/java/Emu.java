/*
 * Runs NfMain inside MicroEmulator's headless host for the tests and lets them drive it. fresh()
 * points user.home at one temp folder per JVM and wipes the emulator folder under it. file()
 * writes timetable text onto the emulated card. start() launches the host on its own thread and
 * polls until a new MIDlet has a screen. The other helpers reach the live MIDlet and its display
 * through MIDletBridge, send keys and commands, and wait with until(), which gives up after about
 * five seconds. Rec replaces Graphics so a test can check a paint by what it drew. file() needs
 * fresh() first, because fresh() sets card.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Assume;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.netbeans.microedition.lcdui.pda.FileBrowser;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Test helper: starts NfMain in MicroEmulator's Headless host on a card under a temp user.home. */
class Emu {
  /**
   * Set by the first fresh() only and kept for the rest of the JVM; null until then.
   */
  static File home;
  static File card;

  /**
   * One home a JVM: the emulator reads user.home once. Each call ends a MIDlet left running, whose
   * store would be saved on the next start, then empties the card and the stores.
   */
  static void fresh() throws IOException {
    NfMain m = running();
    if (m != null && !ended(m)) m.exitMIDlet();
    if (home == null) {
      // createTempFile only reserves a unique name; the file is deleted so the name can become a
      // folder, which card.mkdirs() then creates.
      home = File.createTempFile("nfhome", "");
      home.delete();
      System.setProperty("user.home", home.getPath());
    }
    // Removing the whole .microemulator folder clears the card and the stores together.
    wipe(new File(home, ".microemulator"));
    card = new File(home, ".microemulator/filesystem/c");
    card.mkdirs();
  }

  /**
   * Deletes depth-first, because File.delete removes only empty folders; listFiles gives null for
   * a plain file or a missing path, which ends the recursion. Failed deletes are ignored.
   */
  private static void wipe(File f) {
    File[] kids = f.listFiles();
    if (kids != null) for (File k : kids) wipe(k);
    f.delete();
  }

  static File file(String name, String text) throws IOException {
    File f = new File(card, name);
    FileOutputStream out = new FileOutputStream(f);
    // One byte per char; a character outside Latin-1 is written as '?'.
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
    return f;
  }

  /** Starts the MIDlet as the README does, with stores kept in files, and waits for its screen. */
  static NfMain start() throws Exception {
    // Taken before launching, so the wait below can tell a new MIDlet from one left over from an
    // earlier start in this JVM.
    final NfMain before = running();
    Thread t = new Thread(() -> Headless.main(new String[] {"--appclassloader", "system",
        "--impl", "org.microemu.cldc.file.FileSystem", "--rms", "file", "NfMain"}));
    t.start();
    // The join result is not checked; the poll below decides when the MIDlet is ready.
    t.join(20000);
    until(() -> running() != null && running() != before && current() != null);
    return running();
  }

  /** The NfMain on screen; null before the first start, and while the host's launcher is shown. */
  static NfMain running() {
    Object m = MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().midlet;
    return m instanceof NfMain ? (NfMain) m : null;
  }

  static boolean ended(NfMain m) {
    // A MIDlet counts as ended once the bridge holds no context for it.
    return MIDletBridge.getMIDletContext(m) == null;
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Displayable current() {
    return display().getCurrent();
  }

  /**
   * Makes 200 tries 25 ms apart, so it waits about five seconds at most and then fails, naming the
   * screen shown; an exception from the condition stops the wait at once.
   */
  static void until(Callable<Boolean> c) throws Exception {
    for (int i = 0; i < 200; i++) {
      if (c.call()) return;
      Thread.sleep(25);
    }
    fail("timed out on " + current());
  }

  static void showing(final Displayable d) throws Exception {
    until(() -> current() == d);
  }

  static void key(int k) throws Exception {
    // A press followed by its release; tests that hold a key call keyPressed and keyReleased
    // themselves.
    display().keyPressed(k);
    display().keyReleased(k);
  }

  /** Chooses each entry in turn in the browser on screen, such as "c/" and then a file in it. */
  static void pick(String... entries) throws Exception {
    final FileBrowser b = (FileBrowser) current();
    for (String entry : entries) {
      int i = 0;
      while (!b.getString(i).equals(entry)) i++;
      b.setSelectedIndex(i, true);
      key(-5);
      // Opening a folder rebuilds the list, so the next entry is looked for only once ".." heads
      // the new list; a file needs no wait here, because callers then wait for the screen it leads
      // to.
      if (entry.endsWith("/")) until(() -> b.size() > 0 && b.getString(0).equals(".."));
    }
  }

  /** Skips a test whose classes, an hour or two around now, would not fit in today. */
  static void assumeMidDay() {
    Calendar now = Calendar.getInstance();
    // Minutes since midnight. The range 100 to 1300 leaves at least 100 minutes before now and 140
    // after; for example, at 22:00 m is 1320 and the test is skipped.
    int m = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    Assume.assumeTrue(m >= 100 && m <= 1300);
  }

  /** A timetable line for today, from now + a to now + b minutes. */
  static String line(int a, int b, String rest) {
    // Tab-separated fields: the date, the short day name, start-end, then rest, which may hold
    // more tabs. The date is always today's, so hm(90) at 23:00 would give 00:30 on today's date,
    // which is why assumeMidDay exists.
    return NfMisc.dateFormat("%YYYY%-%MM%-%dd%\t%d%\t") + hm(a) + "-" + hm(b) + "\t" + rest;
  }

  static String hm(int minutes) {
    Calendar c = Calendar.getInstance();
    // The long literal keeps minutes * 60000 from overflowing int.
    c.setTime(new java.util.Date(c.getTime().getTime() + minutes * 60000L));
    return NfMisc.dateFormat(c, "%H%:%i%");
  }

  /** The status bar's shown text, once its roll is over, after one paint has brought it up to date. */
  static String status(final NfCanvas cv) throws Exception {
    // Waits for any roll to finish, then paints once into a Rec so the bar's entries are up to
    // date. The shown entry's private text field is read through reflection, so renaming that
    // field breaks this helper.
    until(() -> !cv.statusbar.textRollWorking);
    cv.paint(new Rec());
    Object text = cv.statusbar.nfsTexts[cv.statusbar.nfsPointer];
    Field f = text.getClass().getDeclaredField("text");
    f.setAccessible(true);
    return (String) f.get(text);
  }

  static void assertMatches(String regex, String s) {
    assertTrue(s + " does not match " + regex, s.matches(regex));
  }

  /** Graphics that records what is drawn: strings, fill colours and images. */
  static class Rec extends Graphics {
    /**
     * The last colour set; kept so fillRect can record it.
     */
    int color;
    Font font = Font.getDefaultFont();
    List<String> strings = new ArrayList<String>();
    List<Integer> fills = new ArrayList<Integer>();
    List<Image> images = new ArrayList<Image>();

    public void setColor(int c) { color = c; }
    public int getColor() { return color; }
    public void setFont(Font f) { font = f; }
    public Font getFont() { return font; }
    /**
     * Records the colour in force at each fill, so a test can count how many fills used one
     * colour.
     */
    public void fillRect(int x, int y, int w, int h) { fills.add(color); }
    /**
     * Outlines are not recorded.
     */
    public void drawRect(int x, int y, int w, int h) { }
    public void drawString(String s, int x, int y, int a) { strings.add(s); }
    public void drawImage(Image i, int x, int y, int a) { images.add(i); }
  }
}
