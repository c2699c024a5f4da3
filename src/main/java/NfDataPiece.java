/*
 * Stores one class's start, end, description and length in milliseconds, and formats the start or
 * end as zero-padded HH:MM.
 */
import java.util.Calendar;

public class NfDataPiece {

  public static final int NICE_START = 0;
  public static final int NICE_END = 1;
  Calendar start;
  Calendar end;
  int length;
  String desc;

  public NfDataPiece(Calendar s, Calendar e, String desc) {
    super();
    this.start = s;
    this.end = e;
    this.length = (int) (e.getTime().getTime() - s.getTime().getTime());
    this.desc = desc;
  }

  /**
   * Any type other than the two constants leaves most null, and the get call throws. Otherwise
   * 8:05 gives "08:05".
   */
  public String getTime(int type) {
    Calendar most = null;
    if (type == NICE_START) {
      most = start;
    }
    if (type == NICE_END) {
      most = end;
    }
    int ora = most.get(Calendar.HOUR_OF_DAY);
    int perc = most.get(Calendar.MINUTE);
    String oora = ora < 10 ? "0" + ora : String.valueOf(ora);
    String pperc = perc < 10 ? "0" + perc : String.valueOf(perc);
    return oora + ":" + pperc;
  }
}
