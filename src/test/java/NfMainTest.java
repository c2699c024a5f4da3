/*
 * Starts NfMain in the headless emulator and checks it as a user would meet it. Each test writes
 * timetable files to the card, then picks them in the browser, presses keys or fires commands. It
 * then checks the screen, the stored settings or what one paint draws. setUp wipes the card and
 * stores before every test, so each test begins at the browser with nothing stored; tests that
 * restart the MIDlet depend on what the previous start saved. Waiting goes through Emu.until,
 * because the MIDlet reacts on other threads.
 */
import java.util.Calendar;
import java.util.Collections;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;
import org.netbeans.microedition.lcdui.pda.FileBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** What a user does with the app, each through NfMain as MicroEmulator starts it. */
public class NfMainTest {

  @Before
  public void setUp() throws Exception {
    Emu.fresh();
  }

  /** Picks the file on the first start's browser and waits for its day view. */
  private NfMain startAndPick(String name) throws Exception {
    NfMain m = Emu.start();
    // Works only on a start with no stored file; otherwise the day view appears at once instead of
    // the browser.
    Emu.pick("c/", name);
    Emu.showing(m.nfCanvas);
    return m;
  }

  @Test
  public void firstStartShowsTheBrowserWithExit() throws Exception {
    NfMain m = Emu.start();
    assertTrue(Emu.current() instanceof FileBrowser);
    // Emu.fresh makes only the c folder, so its root is the first row.
    assertEquals("c/", ((FileBrowser) Emu.current()).getString(0));
    Emu.display().commandAction(m.getExitCommand1(), Emu.current());
    // No wait comes before this assert, so the MIDlet has ended by the time commandAction returns.
    assertTrue(Emu.ended(m));
  }

  @Test
  public void pickedFileShowsTodaysClassesTheCurrentOneHighlighted() throws Exception {
    Emu.assumeMidDay();
    // The middle line has only two fields and the parser drops it, so two boxes remain.
    Emu.file("tt.txt", Emu.line(-30, 30, "Analizis I.\tA101") + "\nrossz\tsor\n"
        + Emu.line(60, 90, "Fizika") + "\n");
    NfMain m = startAndPick("tt.txt");
    // The chosen file is stored as a file URL under NeptunDumpPath.
    assertEquals("file:///c/tt.txt", m.mainRms.get("NeptunDumpPath"));
    assertEquals(2, m.nfCanvas.boxes.length);
    Emu.Rec g = new Emu.Rec();
    m.nfCanvas.paint(g);
    // Each box shows "#n start-end", and the description joins the remaining fields with a space,
    // as the room A101 shows.
    assertTrue(g.strings.contains("#1 " + Emu.hm(-30) + "-" + Emu.hm(30)));
    assertTrue(g.strings.contains("Analizis I. A101"));
    assertTrue(g.strings.contains("#2 " + Emu.hm(60) + "-" + Emu.hm(90)));
    assertTrue(g.strings.contains("Fizika"));
    // Only the first class spans now (from -30 to +30 minutes), so the active colour is filled
    // exactly once.
    assertEquals(1, Collections.frequency(g.fills, m.nfCanvas.boxes[0].activeFgColor));
    assertTrue(g.images.contains(m.nfCanvas.timeline.timeLineImage));
  }

  @Test
  public void secondStartOpensTheStoredFileAtOnce() throws Exception {
    Emu.file("tt.txt", Emu.line(0, 1, "Analizis I.") + "\n");
    NfMain m = startAndPick("tt.txt");
    // Exiting saves the stored path, so the next start reads it and skips the browser.
    Emu.display().commandAction(m.nfCanvas.cmdExit, m.nfCanvas);
    NfMain again = Emu.start();
    assertSame(again.nfCanvas, Emu.current());
    // The description comes from the file read at this start, not from the earlier MIDlet.
    assertEquals("Analizis I.", again.nfCanvas.boxes[0].data.desc);
  }

  @Test
  public void joystickChangesDayAndScrolls() throws Exception {
    Calendar today = Calendar.getInstance();
    Calendar yesterday = NfMisc.addDay(today, -1);
    Calendar tomorrow = NfMisc.addDay(today, 1);
    // Only yesterday and tomorrow have a class, so today is empty and each of those days holds
    // exactly one box.
    Emu.file("tt.txt", NfMisc.dateFormat(yesterday, "%YYYY%-%MM%-%dd%\tx\t10:00-11:00\tTegnap\n")
        + NfMisc.dateFormat(tomorrow, "%YYYY%-%MM%-%dd%\tx\t10:00-11:00\tHolnap\n"));
    final NfMain m = startAndPick("tt.txt");
    // As the asserts show, -3 steps back one day and -4 steps forward one, so two presses move
    // from yesterday to tomorrow.
    Emu.key(-3);
    Emu.until(() -> shows(m, "Tegnap"));
    assertTrue(NfMisc.sameDay(m.nfcCurrentDay, yesterday));
    Emu.key(-4);
    Emu.key(-4);
    Emu.until(() -> shows(m, "Holnap"));
    assertTrue(NfMisc.sameDay(m.nfcCurrentDay, tomorrow));

    // Scrolling is checked while the key is held down: holding -1 must raise scrollTop by at least
    // 50, and releasing it must stop the change.
    final int top = m.nfCanvas.scrollTop;
    Emu.display().keyPressed(-1);
    Emu.until(() -> m.nfCanvas.scrollTop >= top + 50);
    Emu.display().keyReleased(-1);
    // The 100 ms pause lets a step already under way finish before the held value is read; 200 ms
    // later the value must be unchanged.
    Thread.sleep(100);
    int held = m.nfCanvas.scrollTop;
    Thread.sleep(200);
    assertEquals(held, m.nfCanvas.scrollTop);
    Emu.display().keyPressed(-2);
    // Holding -2 must then scroll back past held - 50.
    Emu.until(() -> m.nfCanvas.scrollTop < held - 50);
    Emu.display().keyReleased(-2);
  }

  private static boolean shows(NfMain m, String desc) {
    // Read while the key's thread may still be filling the array.
    NfCanvas_box[] boxes = m.nfCanvas.boxes;
    // Every day in this test holds one class, so a length of 1 with a filled slot means the new
    // day has been loaded.
    return boxes.length == 1 && boxes[0] != null && boxes[0].data.desc.equals(desc);
  }

  @Test
  public void keysOneAndTwoRollTheStatusBar() throws Exception {
    Emu.assumeMidDay();
    Emu.file("tt.txt", Emu.line(-30, 30, "Analizis I.") + "\n");
    NfMain m = startAndPick("tt.txt");
    NfCanvas_statusbar bar = m.nfCanvas.statusbar;
    // Key 49 moves the bar to entry 1, the date and time with the day name in brackets; key 50
    // brings back entry 0, the countdown for class #1.
    Emu.key(49);
    Emu.until(() -> bar.nfsPointer == 1);
    Emu.assertMatches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\(\\S+\\)", Emu.status(m.nfCanvas));
    Emu.key(50);
    Emu.until(() -> bar.nfsPointer == 0);
    Emu.assertMatches("#1 vége: \\d\\d:\\d\\d perc múlva", Emu.status(m.nfCanvas));
  }

  @Test
  public void helpAndAboutFormsGoBackToTheDay() throws Exception {
    Emu.file("tt.txt", Emu.line(0, 1, "Analizis I.") + "\n");
    NfMain m = startAndPick("tt.txt");
    // Each form's back command must return to the canvas; the test waits for each screen to come
    // up before firing the next command.
    Emu.display().commandAction(m.nfCanvas.cmdHelp, m.nfCanvas);
    Emu.showing(m.getHelpForm());
    Emu.display().commandAction(m.getBackCommand(), m.getHelpForm());
    Emu.showing(m.nfCanvas);
    Emu.display().commandAction(m.nfCanvas.cmdAbout, m.nfCanvas);
    Emu.showing(m.getAboutForm());
    Emu.display().commandAction(m.getBackCommand(), m.getAboutForm());
    Emu.showing(m.nfCanvas);
  }

  /** A file chosen again replaces the classes loaded before, and is not added to them. */
  @Test
  public void choosingAFileAgainShowsThatFileAlone() throws Exception {
    Emu.file("a.txt", Emu.line(0, 1, "Analizis I.") + "\n");
    Emu.file("b.txt", Emu.line(0, 1, "Fizika") + "\n");
    NfMain m = startAndPick("a.txt");
    // a.txt is picked again first, so classes added to the old ones would already show as two
    // boxes before the file changes.
    for (String name : new String[] {"a.txt", "b.txt"}) {
      // The browser keeps its open folder, so the file name alone is picked, without "c/".
      Emu.display().commandAction(m.nfCanvas.cmdFiler, m.nfCanvas);
      Emu.showing(m.getFileBrowser());
      Emu.pick(name);
      Emu.showing(m.nfCanvas);
      assertEquals("file:///c/" + name, m.mainRms.get("NeptunDumpPath"));
      assertEquals(1, m.nfCanvas.boxes.length);
    }
    assertEquals("Fizika", m.nfCanvas.boxes[0].data.desc);
  }

  /** The last line of a file with no final newline is read too. */
  @Test
  public void lastLineWithoutNewlineIsRead() throws Exception {
    // The second line ends the file without a newline and has a fourth field, which is joined to
    // the description with a space.
    Emu.file("tt.txt", Emu.line(0, 1, "Analizis I.") + "\n" + Emu.line(0, 1, "Fizika\tB2"));
    NfMain m = startAndPick("tt.txt");
    assertEquals(2, m.nfCanvas.boxes.length);
    assertEquals("Fizika B2", m.nfCanvas.boxes[1].data.desc);
  }

  /** Each way out saves the settings, which the next start reads, and ends the MIDlet. */
  @Test
  public void everyExitSavesAndEnds() throws Exception {
    Emu.file("tt.txt", Emu.line(0, 1, "Analizis I.") + "\n");
    NfMain m = startAndPick("tt.txt");
    // Each pass stores its own number under "way" and leaves by a different route. The next pass
    // restarts and checks that number, which proves the exit saved the store. Pass 5 only checks,
    // then stops.
    for (int way = 0; way < 6; way++) {
      if (way > 0) {
        m = Emu.start();
        assertSame(m.nfCanvas, Emu.current());
        assertEquals(String.valueOf(way - 1), m.mainRms.get("way"));
      }
      if (way == 5) break;
      m.mainRms.set("way", String.valueOf(way));
      if (way == 0) Emu.display().commandAction(m.nfCanvas.cmdExit, m.nfCanvas);
      if (way == 1) Emu.display().keyPressed(-11);
      if (way == 2) Emu.display().commandAction(m.nfCanvas.cmdAbout, m.nfCanvas);
      if (way == 3) Emu.display().commandAction(m.nfCanvas.cmdHelp, m.nfCanvas);
      if (way == 4) Emu.display().commandAction(m.nfCanvas.cmdFiler, m.nfCanvas);
      // About, help and the browser are left through their exit command, once their screen has
      // replaced the canvas.
      if (way >= 2) {
        Emu.until(() -> Emu.current() != Emu.running().nfCanvas);
        Emu.display().commandAction(m.getExitCommand1(), Emu.current());
      }
      final NfMain gone = m;
      // Copied to a final local so the lambda can use it, since m changes between passes.
      Emu.until(() -> Emu.ended(gone));
    }
  }

  /** An unreadable file leaves the alert with the error and Kilépés on screen. */
  @Test
  public void unreadableFileKeepsTheAlert() throws Exception {
    // Chosen in the browser: the file was listed, then deleted.
    NfMain m = Emu.start();
    java.io.File file = Emu.file("tt.txt", Emu.line(0, 1, "Analizis I.") + "\n");
    Emu.pick("c/");
    // Deleted after the folder is listed but before the pick, so the browser still shows a file
    // that can no longer be opened.
    file.delete();
    Emu.pick("tt.txt");
    // The alert is built by the MIDlet on its own thread, so it is looked at once it is shown.
    Emu.until(() -> Emu.current() instanceof Alert);
    // Exiting from the alert still saves the chosen path, as the restart below depends on.
    assertSame(m.getNfAlert(), Emu.current());
    Emu.display().commandAction(m.getExitCommand1(), Emu.current());
    Emu.until(() -> Emu.ended(m));
    // Stored from that choice: the next start shows the alert instead of the day.
    NfMain again = Emu.start();
    Alert alert = again.getNfAlert();
    assertSame(alert, Emu.current());
    // The same check after a pause shows that the alert stays and does not give way to the day
    // view.
    Thread.sleep(300);
    assertSame(alert, Emu.current());
    // The alert text names the IOException raised while reading the stored path.
    assertTrue(alert.getString().contains("IOException"));
    Emu.display().commandAction(again.getExitCommand1(), alert);
    Emu.until(() -> Emu.ended(again));
  }
}
