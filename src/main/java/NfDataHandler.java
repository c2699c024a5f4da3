/*
 * Holds the parsed classes in insertion order and answers queries by day or by time range.
 * parseNeptunLine turns one tab-separated line into an NfDataPiece, and the listItems overloads
 * filter on each item's start time.
 */
import java.util.Calendar;
import java.util.Vector;

public class NfDataHandler {

  Vector data;

  public NfDataHandler() {
    super();
    this.data = new Vector();
  }

  /**
   * Joins the descriptions of the first five items; elementAt throws when fewer than five are
   * stored.
   */
  public String listItems() {
    String descs = "";
    for (int i = 0; i < 5; i++) {
      NfDataPiece most = (NfDataPiece) this.data.elementAt(i);
      descs += most.desc + "\n";
    }
    return descs;
  }

  public NfDataPiece[] listItems(int year, int month, int day) {
    Calendar now = Calendar.getInstance();
    now.set(Calendar.YEAR, year);
    now.set(Calendar.MONTH, month);
    now.set(Calendar.DAY_OF_MONTH, day);
    // From local midnight, as the canvas places the boxes; the time of day taken from getInstance
    // is dropped here.
    now.set(Calendar.HOUR_OF_DAY, 0);
    now.set(Calendar.MINUTE, 0);
    now.set(Calendar.SECOND, 0);
    now.set(Calendar.MILLISECOND, 0);
    long from = now.getTime().getTime();
    long to = from + 86400000;
    return listItems(from, to);
  }

  public NfDataPiece[] listItems(long from, long to) {
    int nofResults = 0;
    // Indexes are gathered first so the result array can be sized exactly; the result keeps
    // storage order.
    int[] results = new int[data.size()];
    for (int i = 0; i < data.size(); i++) {
      NfDataPiece most = (NfDataPiece) this.data.elementAt(i);
      long mosttime = most.start.getTime().getTime();
      // Both bounds are strict, so an item starting exactly at midnight is left out.
      if (from < mosttime && mosttime < to) {
        results[nofResults] = i;
        nofResults++;
      }
    }
    NfDataPiece[] items = new NfDataPiece[nofResults];
    for (int i = 0; i < nofResults; i++) {
      items[i] = (NfDataPiece) this.data.elementAt(results[i]);
    }
    return items;
  }

  public void parseNeptunLine(String line) {
    Vector pieces = new Vector();
    String most;
    String piece = "";
    // A tab closes a field and also starts the next one, where trim removes it. The last character
    // is appended before the final field is added, so a\tb yields a and b.
    for (int i = 0; i < line.length(); i++) {
      most = String.valueOf(line.charAt(i));
      if (most.equals("\t") || i == line.length() - 1) {
        if (i == line.length() - 1)
          piece += most;
        pieces.addElement(piece.trim());
        piece = "";
      }
      piece += most;
    }
    // Lines with fewer than four fields, empty ones included, are printed and dropped.
    if (pieces.size() < 4) {
      System.out.println("Hibas sor:" + line);
      return;
    }

    // Field 0 gives year, month and day at fixed offsets, with the month made zero-based. Field 1
    // is not read, and seconds keep their getInstance values. Bad digits or short fields throw to
    // the caller.
    Calendar astart = Calendar.getInstance();
    astart.set(Calendar.YEAR,
               Integer.parseInt( ( (String) pieces.elementAt(0)).substring(0, 4)));
    astart.set(Calendar.MONTH,
               Integer.parseInt( ( (String) pieces.elementAt(0)).substring(5, 7)) -
               1);
    astart.set(Calendar.DAY_OF_MONTH,
               Integer.parseInt( ( (String) pieces.elementAt(0)).substring(8,
        10)));
    astart.set(Calendar.HOUR_OF_DAY,
               Integer.parseInt( ( (String) pieces.elementAt(2)).substring(0, 2)));
    astart.set(Calendar.MINUTE,
               Integer.parseInt( ( (String) pieces.elementAt(2)).substring(3, 5)));

    Calendar aend = Calendar.getInstance();
    // The end copies the start's date and takes only hour and minute, from characters 6-11 of
    // field 2. For example, 08:00-09:30 gives a same-day end of 09:30.
    aend.setTime(astart.getTime());
    aend.set(Calendar.HOUR_OF_DAY,
             Integer.parseInt( ( (String) pieces.elementAt(2)).substring(6, 8)));
    aend.set(Calendar.MINUTE,
             Integer.parseInt( ( (String) pieces.elementAt(2)).substring(9, 11)));

    String desc = (String) pieces.elementAt(3);

    // A fifth field joins the description after a space; any further fields are ignored.
    if (pieces.size() == 5) {
      desc += " " + pieces.elementAt(4);
    }

    NfDataPiece actP = new NfDataPiece(astart, aend, desc);
    data.addElement(actP);
  }
}
