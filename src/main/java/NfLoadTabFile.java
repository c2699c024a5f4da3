import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class NfLoadTabFile {

  String path = "";
  Vector data = new Vector();
  NfMain main = null;
  /** Set once the whole file was read; an alert shows the error otherwise. */
  boolean loaded = false;

  /**
   * Reads the whole file while constructing and passes each line to a new nfdb, which replaces the
   * classes of any file read before.
   */
  public NfLoadTabFile(String ppath, NfMain mmain) {
    super();
    main = mmain;
    this.path = ppath;
    main.nfdb = new NfDataHandler();
    FileConnection fc = null;
    InputStream is = null;
    try {
      fc = (FileConnection) Connector.open(this.path,
          Connector.READ);
      if (!fc.exists()) {
        throw new IOException("A fajl nem letezik! (LOL)");
      }
      is = fc.openInputStream();
      StringBuffer sb = new StringBuffer();
      int chr;
      // Bytes are cast straight to char, so only single-byte text maps as written.
      while ( (chr = is.read()) != -1) {
        if (chr == 10) {
          // On byte 10 the buffered line is parsed. The newline itself starts the next buffer.
          main.nfdb.parseNeptunLine(sb.toString());
          sb = new StringBuffer();
        }
        sb.append( (char) chr);
      }
      // A last line with no newline after it is parsed too.
      if (sb.toString().trim().length() > 0) {
        main.nfdb.parseNeptunLine(sb.toString());
      }
      loaded = true;
    }
    catch (Exception ex) {
      // Any failure, including a missing file, is shown to the user as an alert.
      mmain.showAlert(ex.toString());
      ex.printStackTrace();
    }
    finally {
      // The stream and the connection are closed whether or not the file was read.
      try {
        if (is != null) is.close();
        if (fc != null) fc.close();
      }
      catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }
}
