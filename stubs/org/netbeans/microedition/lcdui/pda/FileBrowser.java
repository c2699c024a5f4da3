/*
 * Stand-in for the NetBeans MIDP component FileBrowser, which no package registry serves. It is
 * written from NfMain's calls alone: a List of the card's roots and folders, read through JSR-75.
 * Choosing a folder opens it, ".." leads back up, choosing a file sets getSelectedFileURL() and
 * hands SELECT_FILE_COMMAND to the listener; any other command reaches the listener as it is.
 */
package org.netbeans.microedition.lcdui.pda;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class FileBrowser extends List implements CommandListener {

  public static final Command SELECT_FILE_COMMAND = new Command("Select", Command.OK, 1);
  private static final String UP = "..";

  private final Display display;
  private CommandListener listener;
  /** The open folder below file:///, such as "c/dir/"; "" lists the roots. */
  private String folder = "";
  private String selectedFileURL;

  public FileBrowser(Display display) {
    super("", List.IMPLICIT);
    this.display = display;
    super.setCommandListener(this);
    open("");
  }

  public void setCommandListener(CommandListener l) {
    listener = l;
  }

  public String getSelectedFileURL() {
    return selectedFileURL;
  }

  public void commandAction(Command c, Displayable d) {
    if (c != List.SELECT_COMMAND && c != SELECT_FILE_COMMAND) {
      if (listener != null) listener.commandAction(c, this);
      return;
    }
    if (getSelectedIndex() < 0) return;
    String entry = getString(getSelectedIndex());
    if (entry.equals(UP)) {
      // Drops the last "name/" of the folder.
      open(folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1));
    } else if (entry.endsWith("/")) {
      open(folder + entry);
    } else {
      selectedFileURL = "file:///" + folder + entry;
      if (listener != null) listener.commandAction(SELECT_FILE_COMMAND, this);
    }
  }

  private void open(String path) {
    try {
      Enumeration names;
      FileConnection fc = null;
      if (path.length() == 0) {
        names = FileSystemRegistry.listRoots();
      } else {
        fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
        names = fc.list();
      }
      deleteAll();
      if (path.length() > 0) append(UP, null);
      while (names.hasMoreElements()) append((String) names.nextElement(), null);
      if (fc != null) fc.close();
      folder = path;
    } catch (IOException e) {
      display.setCurrent(new Alert("", e.toString(), null, AlertType.ERROR), this);
    }
  }
}
