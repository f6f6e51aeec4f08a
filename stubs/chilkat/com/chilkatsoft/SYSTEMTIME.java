// Stands in for SYSTEMTIME of the Chilkat mail library (com.chilkatsoft), which no package
// registry serves: a date and time split into fields, filled by CkEmail.get_LocalDate.
package com.chilkatsoft;

import java.util.Calendar;
import java.util.Date;

public class SYSTEMTIME {
    private int wYear;
    private int wMonth;
    private int wDay;
    private int wHour;
    private int wMinute;

    /** Fills the fields from a date in this device's time zone; months run from 1 to 12. */
    void set(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        wYear = c.get(Calendar.YEAR);
        wMonth = c.get(Calendar.MONTH) + 1;
        wDay = c.get(Calendar.DAY_OF_MONTH);
        wHour = c.get(Calendar.HOUR_OF_DAY);
        wMinute = c.get(Calendar.MINUTE);
    }

    public int getWYear() { return wYear; }

    public int getWMonth() { return wMonth; }

    public int getWDay() { return wDay; }

    public int getWHour() { return wHour; }

    public int getWMinute() { return wMinute; }
}
