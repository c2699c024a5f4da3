import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.pda.FileBrowser;

/**
 * Entry MIDlet: opens the settings store, builds the canvas, then shows either the file browser or
 * the timetable from the stored file path. Commands are matched by identity, so every screen must
 * get its command objects from the getters below.
 */
public class NfMain extends MIDlet implements CommandListener {
    /**
     * Set by pauseApp so that a later startApp resumes instead of rebuilding the data handler,
     * store and canvas.
     */
    private boolean midletPaused = false;
    private FileBrowser fileBrowser;
    private Alert NfAlert;
    private Form aboutForm;
    private StringItem stringItem;
    private Form helpForm;
    private StringItem stringItem1;
    private Command exitCommand;
    private Command exitCommand1;
    private Command okCommand;
    private Command backCommand;
    private Command exitCommand2;
    private Command backCommand1;
    private Command okCommand2;
    private Command okCommand3;
    private Command cancelCommand;
    private Command okCommand1;
    private Command backCommand2;

    public NfDataHandler nfdb;
    public rmsHandler mainRms;
    public NfCanvas nfCanvas;
    public Calendar nfcCurrentDay = null;
    
    /**
     * The NfMain constructor.
     */
    public NfMain() {
    }

    public Display getThisplay() {
        return this.getDisplay();
    }


    /**
     * Initilizes the application.
     * It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {
        try {
            nfdb = new NfDataHandler();
            // Settings store with 16 slots, so at most 16 key/value entries can be kept.
            mainRms = new rmsHandler("NetfunSettings",16);
            
            //canvas
            nfCanvas = new NfCanvas( this );
            
            //file
            openStoredFileOrBrowser();
        }
        catch (Exception e) {
            // Any failure here is shown in the alert, whose Kilépés ends the app.
            e.printStackTrace();
            showAlert(e.toString());
        }
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {
    }

    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        // Branches compare by identity, so a command created by another getter with the same
        // label, such as exitCommand or exitCommand2, matches nothing here.
        if (displayable == NfAlert) {
            if (command == exitCommand1) {
                exitMIDlet();
            }
        } else if (displayable == aboutForm) {
            if (command == backCommand) {
                // The canvas handles its own commands, so it is made its listener again before it
                // is shown.
                nfCanvas.setCommandListener(nfCanvas);
                switchDisplayable(null, nfCanvas);
            } else if (command == exitCommand1) {
                exitMIDlet();
            }
        } else if (displayable == fileBrowser) {
            // Choosing a file stores its path and opens today's timetable.
            if (command == FileBrowser.SELECT_FILE_COMMAND) {
                loadTabFile();
            } else if (command == exitCommand1) {
                exitMIDlet();
            }
        } else if (displayable == helpForm) {
            if (command == backCommand) {
                nfCanvas.setCommandListener(nfCanvas);
                switchDisplayable(null, nfCanvas);
            } else if (command == exitCommand1) {
                exitMIDlet();
            }
        }
    }


    /**
     * Returns an initiliazed instance of fileBrowser component.
     * @return the initialized component instance
     */
    public FileBrowser getFileBrowser() {
        // Built once and reused; this MIDlet is the listener so the select and exit commands reach
        // commandAction.
        if (fileBrowser == null) {
            fileBrowser = new FileBrowser(getDisplay());
            fileBrowser.setTitle("fileBrowser");

            fileBrowser.setCommandListener(this);

            fileBrowser.addCommand(FileBrowser.SELECT_FILE_COMMAND);

            fileBrowser.addCommand(getExitCommand1());

        }
        return fileBrowser;
    }


    /**
     * Returns an initiliazed instance of NfAlert component.
     * @return the initialized component instance
     */
    public Alert getNfAlert() {
        if (NfAlert == null) {


            // Its only command is Exit and the timeout is FOREVER, so once an alert is shown the
            // user can only leave the app.
            NfAlert = new Alert("alert");

            NfAlert.addCommand(getExitCommand1());
            NfAlert.setCommandListener(this);
            NfAlert.setTimeout(Alert.FOREVER);
        }
        return NfAlert;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Kil\u00E9p\u00E9s", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of exitCommand1 component.
     * @return the initialized component instance
     */
    public Command getExitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("Kil\u00E9p\u00E9s", Command.EXIT, 0);
        }
        return exitCommand1;
    }
    
    /**
     * Shows the file browser when no file path is stored yet, otherwise loads the stored file.
     */
    public void openStoredFileOrBrowser()
    {
        // The default "0" stands for no stored path; with it the user must first pick a file.
        String hovaTovabb = mainRms.get("NeptunDumpPath","0");
        if(hovaTovabb == "0")
        {
            switchDisplayable(null, getFileBrowser());
        }else
        {
            fileFromRms();
        }
    }
    
    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 0);
        }
        return okCommand;
    }

    public void showAboutForm() {
        switchDisplayable(null, getAboutForm());
    }

    /**
     * Returns an initiliazed instance of aboutForm component.
     * @return the initialized component instance
     */
    public Form getAboutForm() {
        if (aboutForm == null) {

            aboutForm = new Form("A programr\u00f3l", new Item[]{getStringItem()});

            aboutForm.addCommand(getBackCommand());
            aboutForm.addCommand(getExitCommand1());

            aboutForm.setCommandListener(this);


        }
        return aboutForm;
    }

    /**
     * Returns an initiliazed instance of stringItem component.
     * @return the initialized component instance
     */
    public StringItem getStringItem() {
        if (stringItem == null) {
            stringItem = new StringItem("", "Neptun \u00d3rarend kezel\u0151\n------------\n\nTeszt Elek\nEmail: dev () netfun ! example\nWeb: http://netfun.example/\nLicensz: GPL\n\n2009.02.06");
            stringItem.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_VEXPAND);
        }
        return stringItem;
    }

    /**
     * Returns an initiliazed instance of exitCommand2 component.
     * @return the initialized component instance
     */
    public Command getExitCommand2() {
        if (exitCommand2 == null) {
            exitCommand2 = new Command("Kil\u00E9p\u00E9s", Command.EXIT, 0);
        }
        return exitCommand2;
    }
    
    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Vissza", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of backCommand1 component.
     * @return the initialized component instance
     */
    public Command getBackCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Back", Command.BACK, 0);
        }
        return backCommand1;
    }

    /**
     * Returns an initiliazed instance of cancelCommand component.
     * @return the initialized component instance
     */
    public Command getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command("Cancel", Command.CANCEL, 0);
        }
        return cancelCommand;
    }

    /**
     * Returns an initiliazed instance of okCommand1 component.
     * @return the initialized component instance
     */
    public Command getOkCommand1() {
        if (okCommand1 == null) {
            okCommand1 = new Command("Ok", Command.OK, 0);
        }
        return okCommand1;
    }

    /**
     * Returns an initiliazed instance of okCommand2 component.
     * @return the initialized component instance
     */
    public Command getOkCommand2() {
        if (okCommand2 == null) {
            okCommand2 = new Command("Ok", Command.OK, 0);
        }
        return okCommand2;
    }

    /**
     * Returns an initiliazed instance of okCommand3 component.
     * @return the initialized component instance
     */
    public Command getOkCommand3() {
        if (okCommand3 == null) {
            okCommand3 = new Command("Ok", Command.OK, 0);
        }
        return okCommand3;
    }

    /**
     * Returns an initiliazed instance of backCommand2 component.
     * @return the initialized component instance
     */
    public Command getBackCommand2() {
        if (backCommand2 == null) {
            backCommand2 = new Command("Back", Command.BACK, 0);
        }
        return backCommand2;
    }

    public void showHelpForm() {
        switchDisplayable(null, getHelpForm());
    }

    /**
     * Returns an initiliazed instance of helpForm component.
     * @return the initialized component instance
     */
    public Form getHelpForm() {
        if (helpForm == null) {

            helpForm = new Form("Help", new Item[] { getStringItem1() });

            helpForm.addCommand(getExitCommand1());
            helpForm.addCommand(getBackCommand());

            helpForm.setCommandListener(this);


        }
        return helpForm;
    }

    /**
     * Returns an initiliazed instance of stringItem1 component.
     * @return the initialized component instance
     */
    public StringItem getStringItem1() {
        if (stringItem1 == null) {

            stringItem1 = new StringItem("", "Billenty\u0171kombin\u00e1ci\u00f3k:\n--------\nJoy fel/le: scroll\nJoy jobbra/balra: nap v\u00e1lt\u00e1s\n1: D\u00e1tum\n2: R\u00e9szletek\nVissza: Kil\u00e9p\u00e9s\n\nM\u0171k\u00f6d\u00e9s:\n--------\nEz a program egy f\u00e1jlb\u00f3l olvassa ki az \u00f3rarendedet.\n\nA f\u00e1jl:\n--------\nEl\u0151sz\u00f6r is el kell k\u00e9sz\u00edtened ezt a f\u00e1jlt:\n1. Firefox-szal (fontos!) l\u00e9pj be a neptunba.\n2. Tanulm\u00e1nyok -> \u00d3rarend\n3. (o) Teljes f\u00e9l\u00e9v\n4. List\u00e1s nyomtat\u00e1s\n5. A CTRL gombot nyomva tartva kattints a balfels\u0151els\u0151 d\u00e1tum mez\u0151re, majd h\u00fazd le az egeret, \u00e9s jel\u00f6ld ki az eg\u00e9sz t\u00e1bl\u00e1zatot eg\u00e9szen az alj\u00e1ig.\n6. CTRL+C\n7. Egy sima sz\u00f6veges \u00e1llom\u00e1nyk\u00e9nt mentsd el (pl jegyzett\u00f6mb CTRL+V)\n8. Az \u00edgy kapott f\u00e1jlt t\u00f6ltsd fel a telefonodra\n9. V\u00e1laszd ki ebben a programban a telefonodon ezt a f\u00e1jlt.\n10. Ennyi. A fenti pontokat vide\u00f3 form\u00e1j\u00e1ban is megtal\u00e1lhatod a program weboldal\u00e1n. (http://netfun.example/)");
            stringItem1.setLayout(Item.LAYOUT_EXPAND);
        }
        return stringItem1;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Saving closes the store and clears its open flag, so the second save from destroyApp
        // returns at once.
        mainRms.saveDb();
        // A null displayable asks the device to move the app to the background before it ends.
        switchDisplayable (null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // The first call runs the one-time setup; later calls follow a pause and keep the existing
        // state.
        if (midletPaused) {
            resumeMIDlet ();
        } else {
            initialize ();
            startMIDlet ();
        }
        midletPaused = false;
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
        mainRms.saveDb();
    }

    public void loadTabFile()
    {
        // The path is stored before loading, so the next start skips the browser and reads this
        // file directly.
        mainRms.set("NeptunDumpPath", fileBrowser.getSelectedFileURL());
        // The day view opens only when the file was read; otherwise the alert stays on screen.
        NfLoadTabFile lafi = new NfLoadTabFile(fileBrowser.getSelectedFileURL(),this);
        if (lafi.loaded) nfCanvas_showToday();
        
    }
    
    public void fileFromRms()
    {
        NfLoadTabFile lafi = new NfLoadTabFile(mainRms.get("NeptunDumpPath", ""),this);
        if (lafi.loaded) nfCanvas_showToday();
    }
    
    public void nfCanvas_showToday()
    {
        // Truncated to midnight so nfcCurrentDay holds the start of the shown day.
        java.util.Calendar now = java.util.Calendar.getInstance(); // Simple get today
        now.set(java.util.Calendar.HOUR_OF_DAY,0);
        now.set(java.util.Calendar.MINUTE,0);
        now.set(java.util.Calendar.SECOND,0);
        now.set(java.util.Calendar.MILLISECOND,0);
        nfCanvas_showday(now);
    }
    
    public void nfCanvas_showday(java.util.Calendar forDay)
    {
        java.util.Calendar now = java.util.Calendar.getInstance(); // Simple get today
        // Prints the current time to the console only; the shown day comes from forDay.
        System.out.println(
                NfMisc.dateFormat(now,"%YYYY%-%MM%-%dd% %H%:%i%:%s% (%D%)")
                );
        // Remembered so other code can step from the currently shown day.
        nfcCurrentDay = forDay;
        // MONTH is passed as the Calendar value, zero-based, so February arrives as 1.
        nfCanvas.loadDay(forDay.get(java.util.Calendar.YEAR), forDay.get(java.util.Calendar.MONTH), forDay.get(java.util.Calendar.DAY_OF_MONTH));
      
        nfCanvas.setCommandListener(nfCanvas);
        switchDisplayable(null, nfCanvas);
    }
    
    public void showAlert(String szoveg)
    {
        // The same alert instance is reused; each call only replaces its text.
        getNfAlert().setString(szoveg);
        switchDisplayable(null, getNfAlert());
    }
}
