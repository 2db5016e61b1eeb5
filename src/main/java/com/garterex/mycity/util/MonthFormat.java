/*
 * Turns numbers into short date text: getMonthName maps 1 to 12 to month abbreviations, and
 * padTwoDigits adds a leading zero to 1 through 9.
 */
package com.garterex.mycity.util;

/**
 * To get various format of Date
 */

public class MonthFormat {

    public static String getMonthName(int pos) {
        // Any value outside 1 to 12, including 0 and 13, keeps this "" and returns it.
        String month = "";
        if (pos == 1)
            month = "Jan";
        else if (pos == 2)
            month = "Feb";
        else if (pos == 3)
            month = "Mar";
        else if (pos == 4)
            month = "Apr";
        else if (pos == 5)
            month = "May";
        else if (pos == 6)
            month = "Jun";
        else if (pos == 7)
            month = "July";
        else if (pos == 8)
            month = "Aug";
        else if (pos == 9)
            month = "Sep";
        else if (pos == 10)
            month = "Oct";
        else if (pos == 11)
            month = "Nov";
        else if (pos == 12)
            month = "Dec";
        return month;
    }

    /**
     * Only 1 to 9 are padded; 0 gives "0", 12 gives "12" and -5 gives "-5" via Integer.toString.
     */
    public static String padTwoDigits(int pos) {
        String date = "";
        if (pos == 1)
            date = "01";
        else if (pos == 2)
            date = "02";
        else if (pos == 3)
            date = "03";
        else if (pos == 4)
            date = "04";
        else if (pos == 5)
            date = "05";
        else if (pos == 6)
            date = "06";
        else if (pos == 7)
            date = "07";
        else if (pos == 8)
            date = "08";
        else if (pos == 9)
            date = "09";
        else
            date = Integer.toString(pos);

        return date;
    }
}
