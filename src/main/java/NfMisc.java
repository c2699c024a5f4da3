/*
 * Static helpers for the calendar views: formatting a Calendar through %...% placeholders, seconds
 * since local midnight, shifting a date by whole days, a countdown string, same-date comparison
 * and a plain substring replace. dateFormat builds a table of DateFormatMap entries, turns each
 * one into text from the Calendar and passes it to replace. Every helper works on a Calendar
 * passed in or taken from Calendar.getInstance, and none of them keeps shared state.
 */
import java.util.Calendar;
import java.util.Date;

public abstract class NfMisc {
    /**
     * Codes at or above 100 mark placeholders computed here rather than read as a Calendar field;
     * java.util.Calendar field constants all lie below 100, which dateFormat relies on to tell the
     * two kinds apart.
     */
    public static final int CAL_DOW_LONG = 100;
    public static final int CAL_DOW_SHORT = 101;
    public static final int CAL_MONTH = 102;
    /**
     * Both day-name tables are indexed by DAY_OF_WEEK minus 1, so index 0 belongs to
     * Calendar.SUNDAY, whose value is 1.
     */
    public static final String dowl[] = new String[] {"Vas\u00e1rnap","H\u00e9tf\u0151","Kedd","Szerda","Cs\u00fct\u00f6rt\u00f6k","P\u00e9ntek","Szombat"};
    public static final String dow[] = new String[] {"V","H","K","Sze","Cs","P","Szo"};
    
    /**
     * Returns the seconds elapsed since local midnight, from the millisecond difference between
     * now and a second Calendar cleared to 00:00:00.000; at 01:02:03 it returns 3723.
     */
    public static int getSecondsFromToday()
    {
        Calendar now = java.util.Calendar.getInstance();
        Calendar thisMorning = java.util.Calendar.getInstance();
        thisMorning.set(java.util.Calendar.HOUR_OF_DAY,0);
        thisMorning.set(java.util.Calendar.MINUTE,0);
        thisMorning.set(java.util.Calendar.SECOND,0);
        thisMorning.set(java.util.Calendar.MILLISECOND,0);
        return (int)((now.getTime().getTime() - thisMorning.getTime().getTime()) / 1000);
    }
    
    public static String dateFormat(String format) {
        Calendar now = java.util.Calendar.getInstance();
        return dateFormat(now,format);
    }
    
    public static String dateFormat(Calendar cal,String format) {
        
        // Placeholders understood in the format:
        // %YYYY% Year long
        // %YY%   Year short
        // %MM%   Month 2 decimal
        // %dd%   Day of month 2 decimal
        // %D%    day of week long
        // %d%    day of week short
        // %H%    Hour      2 decimal
        // %i%    Minute of Hour 2 decimal
        // %s%    Seconds of Minute 2 decimal
        
        DateFormatMap[] formats = new DateFormatMap[9];
        formats[0] = new DateFormatMap("%YYYY%",Calendar.YEAR,false);
        formats[1] = new DateFormatMap("%YY%",Calendar.YEAR,false,2,4);
        formats[2] = new DateFormatMap("%MM%",CAL_MONTH,true);
        formats[3] = new DateFormatMap("%dd%",java.util.Calendar.DAY_OF_MONTH,true);
        formats[4] = new DateFormatMap("%D%",CAL_DOW_LONG,false);
        formats[5] = new DateFormatMap("%d%",CAL_DOW_SHORT,false);
        formats[6] = new DateFormatMap("%H%",java.util.Calendar.HOUR_OF_DAY,true);
        formats[7] = new DateFormatMap("%i%",java.util.Calendar.MINUTE,true);
        formats[8] = new DateFormatMap("%s%",java.util.Calendar.SECOND,true);
        
        String eredm = null;
        // Each table entry is resolved to text and every occurrence of its key in the format is
        // replaced; a key that does not occur in the format leaves the format unchanged.
        for(int i = 0; i < formats.length ; i++)
        {
            
            if(formats[i].value >= CAL_DOW_LONG)
            {
                if(formats[i].value == CAL_DOW_LONG)  // Long Day of Week
                {
                    eredm = dowl[cal.get(Calendar.DAY_OF_WEEK) - 1];
                }
                else if(formats[i].value == CAL_DOW_SHORT)  // Short Day of Week
                {
                    eredm = dow[cal.get(Calendar.DAY_OF_WEEK) - 1];
                }
                else if(formats[i].value == CAL_MONTH) // MM
                {
                    // MONTH is zero based, so March (2) becomes 3 and, with zero padding, "03".
                    int monthNum = cal.get(java.util.Calendar.MONTH);
                    monthNum++;
                    if((monthNum) < 10 && formats[i].zero)
                    {
                        eredm = "0" + monthNum;
                    }else
                    {
                        eredm =String.valueOf(monthNum);
                    }
                }
            }else
            {
                // When substr[2] is 1, only characters substr[0] to substr[1] of the number are
                // kept: with bounds 2 and 4, the year 2009 gives "09".
                if(formats[i].substr[2] == 1) // substr
                {
                    eredm = 
                    String.valueOf(cal.get(formats[i].value))
                    .substring(formats[i].substr[0],formats[i].substr[1]);
                
                }else{
                    eredm = String.valueOf(cal.get(formats[i].value));
                }
                
                // Padding tests the raw field value, so day 5 becomes "05" while 12 stays as it
                // is.
                if(cal.get(formats[i].value) < 10 && formats[i].zero)
                    eredm = "0" + eredm;
            }
            format = replace(format,formats[i].key,eredm);
        }
       return format; 
    }
    
    /**
     * Moves the instant by num times 86400000 ms; the multiplication widens num to long, and a new
     * Calendar is returned while cal itself is not changed.
     */
    public static final  Calendar addDay(Calendar cal, int num)
    {
        final long MILLIS_PER_DAY = 86400000;
        long now = cal.getTime().getTime();
        
        Calendar out = Calendar.getInstance();
        now = now + (num*MILLIS_PER_DAY);
        out.setTime(new Date(now));
        
        return out;
        
    }
    
    /**
     * Builds a countdown to time: up to 300 s it gives plain seconds (120 gives "120 mp"), up to
     * 3540 s minutes and seconds (754 gives "12:34 perc"), and beyond that hours, minutes and
     * seconds (3725 gives "01:02:05 óra"); a time already past gives a negative seconds count.
     */
    public static final String timeRemains(Calendar time)
    {
        String egyseg = "";
        String idoHatra = "";
        int ora = 0;
        int perc = 0;
        int mp = 0;
        
        Calendar now = Calendar.getInstance();
        
        int diffInSeconds = (int)((time.getTime().getTime() - now.getTime().getTime()) / 1000);
        
        if(diffInSeconds <= 300)
        { // seconds only
            egyseg = "mp";
            idoHatra = String.valueOf(diffInSeconds);
        }else if(diffInSeconds > 300 && diffInSeconds <= 3540)
        {
            // minutes
            egyseg = "perc";
            perc = diffInSeconds / 60;
            mp = diffInSeconds - (perc * 60);
            
            idoHatra =  (( perc < 10) ? "0" : "") + perc + ":" + ((mp < 10) ? "0" : "") + mp;
        }else if(diffInSeconds > 3540)
        {
            // hours
            egyseg = "\u00f3ra";
            ora = diffInSeconds / 3600;
            perc = (diffInSeconds - (ora * 3600)) / 60;
            mp = diffInSeconds - ( (ora * 3600) + (perc*60) );
            idoHatra =  ((ora < 10) ? "0" : "") + ora + ":" + (( perc < 10) ? "0" : "") + perc + ":" + ((mp < 10) ? "0" : "") + mp;
        }
        return idoHatra + " " + egyseg;
        
    }
    
    /**
     * Compares only the year, month and day-of-month fields, each read in its own Calendar's time
     * zone, so the time of day is ignored.
     */
    public static final boolean sameDay(Calendar a , Calendar b)
    {
       return
               (a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
               &&   a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
               &&   a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH)
               )
               
               
               ;
    }
    
    /**
     * Cuts text at each match, appends the part before it plus the replacement and continues after
     * the match, so inserted text is never rescanned: replace("a%d%b", "%d%", "H") gives "aHb".
     */
    public static final String replace(String text, String searchString, String replacementString) {
        StringBuffer sBuffer = new StringBuffer();
        int pos = 0;
        while((pos = text.indexOf(searchString)) != -1) {
            sBuffer.append(text.substring(0, pos) + replacementString);
            text = text.substring(pos + searchString.length());
        }
        sBuffer.append(text);
        return sBuffer.toString();
    }


}
