package com.syvovan.infrastructure.date;

import java.util.Calendar;
import java.util.Date;

/**
 * The Jalali date of a moment (now by default), with its Gregorian calendar kept for the time of
 * day.
 */
public class PersianCalendar {
    public int year, month, day;
    public String strWeekDay;
    public Calendar calendar;

    public PersianCalendar() {
        this(new Date());
    }

    public PersianCalendar(Date date) {
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        Roozh roozh = new Roozh();
        roozh.GregorianToPersian(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        year = roozh.getYear();
        month = roozh.getMonth();
        day = roozh.getDay();
        // DAY_OF_WEEK % 7 gives Saturday 0 .. Friday 6, the indexes of getWeekDayString.
        strWeekDay = DateHelper.getWeekDayString(calendar.get(Calendar.DAY_OF_WEEK) % 7);
    }
}
