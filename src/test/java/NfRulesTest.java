/*
 * Checks the parser, the day filter, the date helpers, the countdown text, the record-store
 * wrapper and the status bar by calling them directly instead of through the UI. The emulator
 * starts once for the whole class, because rmsHandler needs a record store and the status bar
 * needs the live canvas. statusFor puts a new data handler into that shared MIDlet, so the status
 * tests change main's state for any test that runs after them.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the day view and the settings rest on. The emulator runs for the record store and the
 * canvas.
 */
public class NfRulesTest {
  static NfMain main;

  @BeforeClass
  public static void startEmulator() throws Exception {
    Emu.fresh();
    main = Emu.start();
  }

  private static Calendar utc(int y, int mo, int d, int h, int mi, int s) {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // clear() zeroes every field, milliseconds included, so two calendars built this way compare
    // equal by time; months count from 0, as Calendar's do.
    c.clear();
    c.set(y, mo, d, h, mi, s);
    return c;
  }

  @Test
  public void parseNeptunLineReadsFieldsAndSkipsShortLines() {
    NfDataHandler db = new NfDataHandler();
    db.parseNeptunLine("2026-03-10\tK\t08:05-09:40\tAnalizis I.\tA101");
    // As the loader hands lines on: the newline before, a carriage return after.
    db.parseNeptunLine("\n2026-03-11\tSze\t14:00-15:30\tFizika\r");
        // Only three fields, so the line is skipped.
        db.parseNeptunLine("2026-03-12\tCs\t10:00-11:00");
    // A bare newline is skipped too, leaving two pieces.
    db.parseNeptunLine("\n");
    assertEquals(2, db.data.size());
    NfDataPiece a = (NfDataPiece) db.data.elementAt(0);
    assertEquals("Analizis I. A101", a.desc);
    assertEquals(2026, a.start.get(Calendar.YEAR));
    assertEquals(Calendar.MARCH, a.start.get(Calendar.MONTH));
    assertEquals(10, a.end.get(Calendar.DAY_OF_MONTH));
    assertEquals("08:05", a.getTime(NfDataPiece.NICE_START));
    assertEquals("09:40", a.getTime(NfDataPiece.NICE_END));
    // From 08:05 to 09:40 is 95 minutes, stored in milliseconds.
    assertEquals(95 * 60000, a.length);
    assertEquals("Fizika", ((NfDataPiece) db.data.elementAt(1)).desc);
  }

  @Test
  public void listItemsKeepsOneLocalDayWithStrictBounds() {
    TimeZone zone = TimeZone.getDefault();
    // A fixed offset makes the day's bounds independent of the machine's zone; the finally block
    // restores the zone for the other tests.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
    try {
      NfDataHandler db = new NfDataHandler();
      Calendar from = Calendar.getInstance();
      from.clear();
      from.set(2026, Calendar.MARCH, 10);
      long day = 86400000L;
      // from is local midnight on 10 March. Offset -1 falls on the 9th and day on the 11th, and 0
      // is excluded too, so the lower bound is strict; only 1 and day - 1 remain.
      long[] starts = {-1, 0, 1, day - 1, day};
      for (long s : starts) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(from.getTime().getTime() + s));
        // Start and end are the same instant here.
        db.data.addElement(new NfDataPiece(c, c, "at " + s));
      }
      NfDataPiece[] got = db.listItems(2026, Calendar.MARCH, 10);
      assertEquals(2, got.length);
      assertEquals("at 1", got[0].desc);
      assertEquals("at " + (day - 1), got[1].desc);
    } finally {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void dateFormatFillsEveryPlaceholder() {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(2009, Calendar.FEBRUARY, 6, 8, 5, 3);
    // For 6 February 2009 at 08:05:03: %YY% gives 09, %D% the full day name and %d% its short
    // form; hours, minutes and seconds are zero-padded.
    assertEquals("2009 09 02 06 P\u00e9ntek P 08:05:03",
        NfMisc.dateFormat(c, "%YYYY% %YY% %MM% %dd% %D% %d% %H%:%i%:%s%"));
    c.set(Calendar.DAY_OF_MONTH, 8);
    // 8 February 2009 is a Sunday, which checks the other end of the week.
    assertEquals("Vas\u00e1rnap V", NfMisc.dateFormat(c, "%D% %d%"));
  }

  private static String remains(long ms) {
    Calendar c = Calendar.getInstance();
    // Offsets are taken from now. The extra 500 ms in each caller keeps the result off a second
    // boundary while the call runs, so 300500 ms reads as 300 seconds.
    c.setTime(new Date(System.currentTimeMillis() + ms));
    return NfMisc.timeRemains(c);
  }

  @Test
  public void timeRemainsPicksSecondsMinutesOrHours() {
    // Up to 300 s the text is plain seconds; 301 s switches to mm:ss, and 3541 s to hh:mm:ss.
    // -4500 ms gives -4, so negative values truncate toward zero.
    assertEquals("300 mp", remains(300500));
    assertEquals("05:01 perc", remains(301500));
    assertEquals("59:00 perc", remains(3540500));
    assertEquals("00:59:01 \u00f3ra", remains(3541500));
    assertEquals("01:01:01 \u00f3ra", remains(3661500));
    assertEquals("-4 mp", remains(-4500));
  }

  @Test
  public void addDayMovesWholeDaysAndSameDayIgnoresTime() {
    Calendar c = utc(2026, Calendar.DECEMBER, 31, 23, 30, 0);
    Calendar next = NfMisc.addDay(c, 1);
    // 23:30 on 31 December plus one day crosses into the next year exactly 24 hours later, since
    // UTC has no clock changes.
    assertEquals(c.getTime().getTime() + 86400000L, next.getTime().getTime());
    assertEquals(c.getTime().getTime() - 2 * 86400000L, NfMisc.addDay(c, -2).getTime().getTime());
    assertTrue(NfMisc.sameDay(c, utc(2026, Calendar.DECEMBER, 31, 0, 0, 0)));
    assertFalse(NfMisc.sameDay(c, next));
    // November 31 rolls over to 1 December in a lenient Calendar, which is still a different day.
    assertFalse(NfMisc.sameDay(c, utc(2026, Calendar.NOVEMBER, 31, 23, 30, 0)));
    // Same day and month a year earlier: only the year differs.
    assertFalse(NfMisc.sameDay(c, utc(2025, Calendar.DECEMBER, 31, 23, 30, 0)));
  }

  @Test
  public void rmsHandlerKeepsValuesUntilAndAcrossSave() {
    rmsHandler rms = new rmsHandler("RulesTest", 4);
    // A key that is missing gives the default.
    assertEquals("none", rms.get("a", "none"));
    rms.set("a", "1");
    rms.set("b", "file:///c/x.txt");
    // Setting a key again replaces its value instead of adding a second entry.
    rms.set("a", "2");
    rms.set("c", "3");
    rms.set("d", "4");
    assertEquals("2", rms.get("a"));
    assertEquals("file:///c/x.txt", rms.get("b"));
    assertEquals("4", rms.get("d"));
    rms.saveDb();
    // After saveDb this handler returns nothing; a new handler with the same name reads back the
    // saved values.
    assertNull(rms.get("a"));
    rmsHandler again = new rmsHandler("RulesTest", 4);
    assertEquals("2", again.get("a"));
    assertEquals("file:///c/x.txt", again.get("b"));
  }

  private static String statusFor(Calendar day, String... lines) throws Exception {
    // Replaces main's data handler, parses the lines into it, loads the given day into the canvas
    // and reads the shown status text.
    main.nfdb = new NfDataHandler();
    for (String l : lines) main.nfdb.parseNeptunLine(l);
    main.nfCanvas.loadDay(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
        day.get(Calendar.DAY_OF_MONTH));
    return Emu.status(main.nfCanvas);
  }

  @Test
  public void statusBarTellsOfTheCurrentAndNextClass() throws Exception {
    Emu.assumeMidDay();
    Calendar today = Calendar.getInstance();
    String mmss = "\\d\\d:\\d\\d perc m\u00falva";
    // In class, the bar counts down to the class's end; between classes, to the next start; before
    // the first class, to its start.
    Emu.assertMatches("#1 v\u00e9ge: " + mmss, statusFor(today, Emu.line(-10, 10, "A")));
    Emu.assertMatches("#2 kezd\u0151dik: " + mmss,
        statusFor(today, Emu.line(-30, -20, "A"), Emu.line(20, 30, "B")));
    Emu.assertMatches("#1 kezd\u0151dik: " + mmss, statusFor(today, Emu.line(20, 30, "A")));
    // After the last class, and on a day with no classes, the bar shows two different fixed
    // messages.
    assertEquals("Ma m\u00e1r nincs t\u00f6bb \u00f3r\u00e1d!:)",
        statusFor(today, Emu.line(-30, -20, "A")));
    assertEquals("Ma egy \u00f3r\u00e1d sincs!:)", statusFor(today));
    Calendar tomorrow = NfMisc.addDay(today, 1);
    // Emu.line always stamps today's date, so tomorrow has no class, yet the bar shows tomorrow's
    // date and day name rather than a no-class message.
    assertEquals(NfMisc.dateFormat(tomorrow, "%YYYY%-%MM%-%dd% (%D%)"),
        statusFor(tomorrow, Emu.line(20, 30, "A")));
  }
}
