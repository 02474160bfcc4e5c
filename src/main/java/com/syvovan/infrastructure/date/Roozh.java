package com.syvovan.infrastructure.date;

/**
 * Converts between Jalali and Gregorian dates by counting days (Julian day numbers). Jalali leap
 * years follow the 33-year cycle: a year is leap when year mod 33 is 1, 5, 9, 13, 17, 22, 26 or
 * 30. Months 1-6 have 31 days, 7-11 have 30 and Esfand 29 (30 in a leap year). A day past the end
 * of its month rolls over into the next one.
 */
public class Roozh {
    private static final int[] LEAP_REMAINDERS = {1, 5, 9, 13, 17, 22, 26, 30};
    /**
     * Julian day number of the day before 1 Farvardin of year 1, anchored on 1 Farvardin 1403 =
     * 20 March 2024.
     */
    private static final int EPOCH = gregorianToJdn(2024, 3, 20) - daysBefore(1403);

    private int year, month, day;

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void PersianToGregorian(int pYear, int pMonth, int pDay) {
        int jdn = EPOCH + daysBefore(pYear) + (pMonth <= 7 ? (pMonth - 1) * 31 : 186 + (pMonth - 7) * 30) + pDay - 1;
        int a = jdn + 32044;
        int b = (4 * a + 3) / 146097;
        int c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461;
        int e = c - 1461 * d / 4;
        int m = (5 * e + 2) / 153;
        day = e - (153 * m + 2) / 5 + 1;
        month = m + 3 - 12 * (m / 10);
        year = 100 * b + d - 4800 + m / 10;
    }

    public void GregorianToPersian(int gYear, int gMonth, int gDay) {
        int jdn = gregorianToJdn(gYear, gMonth, gDay);
        int y = (int) Math.floor((jdn - EPOCH) / 365.2424) + 1;
        while (EPOCH + daysBefore(y + 1) <= jdn) y++;
        while (EPOCH + daysBefore(y) > jdn) y--;
        int dayOfYear = jdn - EPOCH - daysBefore(y);
        year = y;
        if (dayOfYear < 186) {
            month = dayOfYear / 31 + 1;
            day = dayOfYear % 31 + 1;
        } else {
            month = (dayOfYear - 186) / 30 + 7;
            day = (dayOfYear - 186) % 30 + 1;
        }
    }

    /**
     * Days from 1 Farvardin of year 1 to 1 Farvardin of pYear.
     */
    private static int daysBefore(int pYear) {
        int n = pYear - 1;
        int leaps = 8 * Math.floorDiv(n, 33);
        int rest = Math.floorMod(n, 33);
        for (int r : LEAP_REMAINDERS) {
            if (r <= rest) leaps++;
        }
        return 365 * n + leaps;
    }

    private static int gregorianToJdn(int gYear, int gMonth, int gDay) {
        int a = (14 - gMonth) / 12;
        int y = gYear + 4800 - a;
        int m = gMonth + 12 * a - 3;
        return gDay + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
