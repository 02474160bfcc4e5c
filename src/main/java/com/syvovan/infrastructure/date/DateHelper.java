/*
 * Static helpers that format, parse, convert and validate dates and times in both the Gregorian
 * and the Persian calendar. The current time comes from Calendar.getInstance or new Date. Persian
 * fields come from PersianCalendar, and Persian-to-Gregorian conversion goes through Roozh, whose
 * result is copied into a java.util.Calendar. String inputs are slash-separated year/month/day and
 * colon-separated times, split by dateStringToArrDate and timeStringToArrDate before conversion.
 * The relative-age methods build on dateDiffInDay and dateDiffInMinute, and the weekday methods
 * share the Saturday-first index produced by getWeekDay; no fields hold state between calls.
 */
package com.syvovan.infrastructure.date;

import android.text.TextUtils;

import com.syvovan.utils.StringHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /**
     * Returns true only when hour parses to 0–23 and minute to 0–59. A non-numeric or null string
     * makes parseInt throw NumberFormatException, which is swallowed, so the result stays false.
     */
    public static boolean validTime(String hour, String minute) {
        boolean result = false;
        try {

            if (Integer.parseInt(hour) >= 0 && Integer.parseInt(hour) <= 23
                    && Integer.parseInt(minute) >= 0 && Integer.parseInt(minute) <= 59) {
                result = true;
            }
        } catch (NumberFormatException nfe) {
        }


        return result;
    }


    /**
     * Converts an angle to hours at four minutes per degree, so 360 degrees span a day. For 90.5
     * degrees, 90.5*4 = 362 minutes, and 362/60 truncates to 6.
     */
    public static String degreeToHore(float degree) {
        return StringHelper.add0((int) (degree * 4 / 60));
    }

    /**
     * Minute part of the same conversion: 90.5 degrees gives 362 % 60 = 2, so with degreeToHore
     * the angle reads as hour 6, minute 2. Fractions of a minute are dropped by the int cast.
     */
    public static String degreeToMinute(float degree) {
        return StringHelper.add0((int) (degree * 4 % 60));
    }

    /**
     * Builds year/month/day from the Persian fields of the given instant, with month and day
     * passed through StringHelper.add0.
     */
    public static String getPersianDate(Date date) {
        PersianCalendar persianCalendar = new PersianCalendar(date);
        return persianCalendar.year + "/" + StringHelper.add0(persianCalendar.month) + "/" + StringHelper.add0(persianCalendar.day);

    }

    /**
     * Same layout as getPersianDate(Date), computed from the PersianCalendar default constructor.
     */
    public static String getPersianDate() {
        PersianCalendar persianCalendar = new PersianCalendar();
        return persianCalendar.year + "/" + StringHelper.add0(persianCalendar.month) + "/" + StringHelper.add0(persianCalendar.day);

    }

    /**
     * Gregorian yyyy/MM/dd in the default locale. A new SimpleDateFormat is created per call, so
     * no formatter instance is shared between threads.
     */
    public static String getDate(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(date);
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
    }
    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Current moment as yyyy/MM/dd HH:mm:ss on a 24-hour clock, in the default locale and time
     * zone.
     */
    public static String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        Date date = Calendar.getInstance().getTime();
        return dateFormat.format(date);
    }

    public static int getPersianYear() {
        return new PersianCalendar().year;
    }

    /**
     * Hour, minute and second are the same in either calendar, so the current time of day is read
     * from a plain Calendar. HOUR_OF_DAY keeps the 24-hour clock.
     */
    public static String getPersianTime() {
        final Calendar calendar = Calendar.getInstance();

        return StringHelper.add0(calendar.get(Calendar.HOUR_OF_DAY)) + ':' + StringHelper.add0(calendar.get(Calendar.MINUTE)) + ':' + StringHelper.add0(calendar.get(Calendar.SECOND));

    }

    /**
     * Reads the time of day from the calendar object held by a PersianCalendar built on the given
     * date.
     */
    public static String getPersianTime(Date date) {
        final Calendar calendar = new PersianCalendar(date).calendar;

        return StringHelper.add0(calendar.get(Calendar.HOUR_OF_DAY)) + ':' + StringHelper.add0(calendar.get(Calendar.MINUTE)) + ':' + StringHelper.add0(calendar.get(Calendar.SECOND));

    }


    /**
     * Prefixes the Persian date with the weekday name that PersianCalendar supplies, separated by
     * a space.
     */
    public static CharSequence getStyledDateString() {
        PersianCalendar persianCalendar = new PersianCalendar();
        return persianCalendar.strWeekDay + " " + persianCalendar.year + "/" + StringHelper.add0(persianCalendar.month) + "/" + StringHelper.add0(persianCalendar.day);
    }

    /**
     * Describes in Persian how long ago date was. Days are whole 24-hour periods truncated toward
     * zero, not calendar days. So a timestamp from 23:00 yesterday viewed at 01:00 takes the
     * same-day branch and, being 120 minutes old, reads as 2 hours.
     */
    public static CharSequence toStyledDateTimeString(Date date) {
        int dateDiff;
        Date now = Calendar.getInstance().getTime();
        dateDiff = dateDiffInDay(date, now);
        // Under one full day: 0 minutes, 1–14 counted minutes, 15–29 a quarter hour, 30–59 half an
        // hour, otherwise hours. dateDiff / 60 is already integer division, so 95 minutes yields 1
        // before Math.floor sees it.
        if (dateDiff == 0) {
            dateDiff = dateDiffInMinute(date, now);
            if (dateDiff == 0) {
                return " لحظاتی پیش ";
            } else if (dateDiff < 15) {
                return dateDiff + " دقیقه پیش ";
            } else if (dateDiff >= 15 && dateDiff < 30) {
                return " یک ربع پیش ";
            } else if (dateDiff >= 30 && dateDiff < 60) {
                return " نیم ساعت پیش";
            } else
                return (int) Math.floor(dateDiff / 60) + " ساعت پیش";

        } else if (dateDiff == 1) {
            return "دیروز";
        } else if (dateDiff == 2) {
            return "پریروز";
        } else if (dateDiff >= 3 && dateDiff <= 7) {
            // Exactly 7 days still counts as days; weeks start at 8.
            return dateDiff + "  روز پیش";
        } else if (dateDiff >= 8 && dateDiff < 14) {
            return " ۱ هفته پیش";
        } else if (dateDiff >= 14 && dateDiff < 21) {
            return " ۲ هفته پیش";
        } else if (dateDiff >= 21 && dateDiff < 28) {
            return " ۳ هفته پیش";
        } else if (dateDiff >= 28 && dateDiff < 31) {
            return " ۴ هفته پیش";
        } else {
            // From 31 days on, the age is counted in 30-day months: 45 days gives 1 and 365 gives
            // 12. Years start only from 390 days (13 months), where 13 / 12 = 1.
            dateDiff = (int) Math.floor(dateDiff / 30);
            if (dateDiff <= 12) {
                return dateDiff + " ماه پیش";
            } else {
                return (int) Math.floor(dateDiff / 12) + " سال پیش";
            }
        }
    }

    /**
     * English counterpart with the same buckets and arithmetic, except that an age of exactly 2
     * days is reported as a day count rather than a dedicated word.
     */
    public static CharSequence toStyledDateTimeStringEn(Date date) {
        int dateDiff;
        Date now = Calendar.getInstance().getTime();
        dateDiff = dateDiffInDay(date, now);
        if (dateDiff == 0) {
            dateDiff = dateDiffInMinute(date, now);
            if (dateDiff == 0) {
                return " Moments ago ";
            } else if (dateDiff < 15) {
                return dateDiff + " Minutes ago ";
            } else if (dateDiff >= 15 && dateDiff < 30) {
                return " A quarter ago ";
            } else if (dateDiff >= 30 && dateDiff < 60) {
                return " Half an hour ago";
            } else
                return (int) Math.floor(dateDiff / 60) + " hours ago";

        } else if (dateDiff == 1) {
            return "Yesterday";
        } else if (dateDiff == 2) {
            return dateDiff + "  days ago";
        } else if (dateDiff >= 3 && dateDiff <= 7) {
            return dateDiff + "  days ago";
        } else if (dateDiff >= 8 && dateDiff < 14) {
            return " 1 week ago";
        } else if (dateDiff >= 14 && dateDiff < 21) {
            return " 2 week ago";
        } else if (dateDiff >= 21 && dateDiff < 28) {
            return " 3 week ago";
        } else if (dateDiff >= 28 && dateDiff < 31) {
            return " 4 week ago";
        } else {
            dateDiff = (int) Math.floor(dateDiff / 30);
            if (dateDiff <= 12) {
                return dateDiff + " month ago ";
            } else {
                return (int) Math.floor(dateDiff / 12) + " year ago ";
            }
        }
    }

    /**
     * Splits a minute count into hours and remaining minutes: 125 gives 2 and 5, each passed
     * through StringHelper.add0. A null argument throws NullPointerException on unboxing.
     */
    public static String minuteToStrTime(Integer minute) {
        return StringHelper.add0(minute / 60) + ":" + StringHelper.add0(minute % 60);
    }

    public static String getPersianWeekDay() {
        return new PersianCalendar().strWeekDay;
    }

    /**
     * Spells a duration in Persian words. Only exactly 15 and 30 get the quarter and half wording;
     * 45 falls through to a plain minute count.
     */
    public static String minuteToHoureMinuteStyledString(Integer minute) {
        if (minute == 15) {
            return "یک ربع";
        } else if (minute == 30) {
            return "نیم ساعت";
        } else if (minute > 59) {
            // Values of 60 and above split into whole hours plus a remainder. 75 adds the quarter
            // suffix, 90 the half suffix, and 61 adds 1 minute; 120 adds no suffix because the
            // remainder is 0.
            String output = minute / 60 + " ساعت";

            Integer c = minute % 60;
            if (c == 15) {
                output += " و ربع";
            } else if (c == 30) {
                output += " و نیم";
            } else if (c > 0) {
                output += " و " + c + " دقیقه";
            }

            return output;
        } else {
            return minute + " دقیقه";
        }


    }

    /**
     * English version with the same thresholds and remainders as minuteToHoureMinuteStyledString.
     */
    public static String minuteToHoureMinuteStyledStringEn(Integer minute) {
        if (minute == 15) {
            return "fifteen minutes";
        } else if (minute == 30) {
            return "half hour";
        } else if (minute > 59) {
            String output = minute / 60 + " hour";

            Integer c = minute % 60;
            if (c == 15) {
                output += " and a quarter hours";
            } else if (c == 30) {
                output += " and a half hours";
            } else if (c > 0) {
                output += " and " + c + " minutes";
            }

            return output;
        } else {
            return minute + " minutes";
        }


    }


    /**
     * Returns date2 minus date1 in whole days of 86,400,000 ms. The long quotient is truncated
     * toward zero, so 47 hours gives 1, and a date2 earlier than date1 gives zero or a negative
     * count.
     */
    public static int dateDiffInDay(Date date1, Date date2) {
        return (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
    }

    /**
     * Same subtraction and truncation at 60,000 ms per minute. toStyledDateTimeString calls it
     * only when the day difference is 0.
     */
    public static int dateDiffInMinute(Date date1, Date date2) {

        return (int) ((date2.getTime() - date1.getTime()) / (1000 * 60));
    }


    /**
     * Parses a slash-separated year/month/day into an array in that order. Parts past the third
     * are ignored. Fewer than three parts throw ArrayIndexOutOfBoundsException, and non-numeric
     * parts throw NumberFormatException.
     */
    public static int[] dateStringToArrDate(String dateString) {

        int[] date = new int[3];
        date[0] = Integer.parseInt(dateString.split("/")[0]);
        date[1] = Integer.parseInt(dateString.split("/")[1]);
        date[2] = Integer.parseInt(dateString.split("/")[2]);
        return date;
    }

    /**
     * Same parsing for colon-separated hour:minute:second; all three parts are required.
     */
    public static int[] timeStringToArrDate(String timeString) {

        int[] time = new int[3];
        time[0] = Integer.parseInt(timeString.split(":")[0]);
        time[1] = Integer.parseInt(timeString.split(":")[1]);
        time[2] = Integer.parseInt(timeString.split(":")[2]);
        return time;
    }

    /**
     * Returns the weekday of a Persian date, indexed from Saturday. DAY_OF_WEEK runs from Sunday=1
     * to Saturday=7, so % 7 maps Saturday to 0, Sunday to 1 and Friday to 6, the indices
     * getWeekDayString(int) expects.
     */
    public static int getWeekDay(int pYear, int pMonth, int pDay) {
        Roozh r = new Roozh();
        r.PersianToGregorian(pYear, pMonth, pDay);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the - 1 on the converted month. set leaves the
        // current time of day in place.
        calendar.set(r.getYear(), r.getMonth() - 1, r.getDay());
        return calendar.get(Calendar.DAY_OF_WEEK) % 7;
    }

    /**
     * Converts a Persian date to a Gregorian Calendar. Hour, minute, second and milliseconds keep
     * the values from the moment of the call.
     */
    public static Calendar toGregorianDate(int pYear, int pMonth, int pDay) {
        Roozh r = new Roozh();
        r.PersianToGregorian(pYear, pMonth, pDay);
        Calendar calendar = Calendar.getInstance();
        calendar.set(r.getYear(), r.getMonth() - 1, r.getDay());
        return calendar;
    }

    /**
     * Same conversion with an explicit time of day; milliseconds still come from the moment of the
     * call.
     */
    public static Calendar toGregorianDate(int pYear, int pMonth, int pDay, int hour, int minute, int second) {
        Roozh r = new Roozh();
        r.PersianToGregorian(pYear, pMonth, pDay);
        Calendar calendar = Calendar.getInstance();
        calendar.set(r.getYear(), r.getMonth() - 1, r.getDay(), hour, minute, second);
        return calendar;
    }

    /**
     * No calendar conversion happens here; the Date is wrapped in a default-zone Calendar.
     */
    public static Calendar toGregorianDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;


    }

    /**
     * Expects a Persian year/month/day string, parsed as in dateStringToArrDate.
     */
    public static Calendar toGregorianDate(String date) {
        int[] dateArr = dateStringToArrDate(date);
        return toGregorianDate(dateArr[0], dateArr[1], dateArr[2]);
    }

    /**
     * Combines a Persian year/month/day string with an hour:minute:second string; each must have
     * three parts.
     */
    public static Calendar toGregorianDate(String date, String time) {
        int[] dateArr = dateStringToArrDate(date), timeArr = timeStringToArrDate(time);
        return toGregorianDate(dateArr[0], dateArr[1], dateArr[2], timeArr[0], timeArr[1], timeArr[2]);
    }

    /**
     * Adds 1 back to the zero-based Calendar month so the output shows months 1–12.
     */
    public static String toReadableGregorianDate(int pYear, int pMonth, int pDay) {
        Calendar calendar = toGregorianDate(pYear, pMonth, pDay);
        return calendar.get(Calendar.YEAR) + "/" + StringHelper.add0((calendar.get(Calendar.MONTH) + 1)) + "/" + StringHelper.add0(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String getWeekDayString(int pYear, int pMonth, int pDay) {
        return getWeekDayString(getWeekDay(pYear, pMonth, pDay));
    }



    /**
     * Converts hour:minute to minutes since midnight, so 08:30 gives 8*60 + 30 = 510. A seconds
     * part, if present, is ignored.
     */
    public static int strTimeToMinute(String strTime) {
        int[] time = new int[]{Integer.parseInt(strTime.split(":")[0]), Integer.parseInt(strTime.split(":")[1])};
        return time[0] * 60 + time[1];
    }

    /**
     * A Persian date is accepted only when converting it to Gregorian and back reproduces the same
     * year, month and day. Any value the conversion shifts to another date fails the check.
     */
    public static boolean isValidDate(int pYear, int pMonth, int pDay) {
        Roozh r = new Roozh();
        r.PersianToGregorian(pYear, pMonth, pDay);
        Roozh rr = new Roozh();
        rr.GregorianToPersian(r.getYear(), r.getMonth(), r.getDay());
        return rr.getYear() == pYear && rr.getMonth() == pMonth && rr.getDay() == pDay;
    }

    public static boolean isValidDate(String persianDate) {
        boolean result = false;
        // Requires a non-empty string of exactly ten characters, which fits a four-digit year with
        // two-digit month and day.
        if (!TextUtils.isEmpty(persianDate) && persianDate.length() == 10) {

            //split date into year, month and day
            if (persianDate.split("/").length == 3) {
                String year = persianDate.split("/")[0],
                        month = persianDate.split("/")[1],
                        day = persianDate.split("/")[2];
                // Digit checks keep signs and letters away from parseInt.
                if (TextUtils.isDigitsOnly(year) && TextUtils.isDigitsOnly(month) && TextUtils.isDigitsOnly(day)) {
                    result = isValidDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                }
            }
        }
        return result;
    }

    /**
     * Plain string comparison, inclusive at both ends. It matches chronological order only when
     * all three strings share the same zero-padded year/month/day layout.
     */
    public static boolean dateExists(String startDate, String endDate, String persianDate) {
        return persianDate.compareTo(startDate) >= 0 && persianDate.compareTo(endDate) <= 0;
    }

    /**
     * Maps Persian months 1–12 to their names; any other value returns a single space.
     */
    public static String getMonthString(int month) {
        switch (month) {
            case 1: {
                return "فروردین";
            }
            case 2: {
                return "اردیبهشت";
            }
            case 3: {
                return "خرداد";
            }
            case 4: {
                return "تیر";
            }
            case 5: {
                return "مرداد";
            }
            case 6: {
                return "شهریور";
            }
            case 7: {
                return "مهر";
            }
            case 8: {
                return "آبان";
            }
            case 9: {
                return "آذر";
            }
            case 10: {
                return "دی";
            }
            case 11: {
                return "بهمن";
            }
            case 12: {
                return "اسفند";
            }
            default:
                return " ";
        }
    }



    /**
     * Gregorian month names for 1–12, one-based unlike Calendar.MONTH, which counts from 0. Other
     * values return a single space.
     */
    public static String getMonthStringEn(int month) {
        switch (month) {
            case 1: {
                return "January";
            }
            case 2: {
                return "February";
            }
            case 3: {
                return "March";
            }
            case 4: {
                return "April";
            }
            case 5: {
                return "May";
            }
            case 6: {
                return "June";
            }
            case 7: {
                return "July";
            }
            case 8: {
                return "August";
            }
            case 9: {
                return "September";
            }
            case 10: {
                return "October";
            }
            case 11: {
                return "November";
            }
            case 12: {
                return "December";
            }
            default:
                return " ";
        }
    }

    /**
     * Index 0 is Saturday and 6 is Friday, matching getWeekDay; out-of-range values return an
     * empty string.
     */
    public static String getWeekDayString(int weekDay) {
        switch (weekDay) {
            case 0:
                return "شنبه";
            case 1:
                return "یک شنبه";

            case 2:
                return "دوشنبه";
            case 3:
                return "سه شنبه";
            case 4:
                return "چهارشنبه";

            case 5:
                return "پنج شنبه";
            case 6:
                return "جمعه";
            default:
                return "";

        }
    }
    /**
     * Takes raw Calendar.DAY_OF_WEEK values 1–7 with Sunday as 1, not the Saturday-first index
     * from getWeekDay. An input of 0 returns an empty string.
     */
    public static String getWeekDayStringEn(int weekDay) {
        switch (weekDay) {
            case Calendar.SUNDAY:
                return "Sunday";

            case Calendar.MONDAY:
                return "Monday ";
            case Calendar.TUESDAY:
                return "Tuesday";
            case Calendar.WEDNESDAY:
                return "Wednesday ";

            case Calendar.THURSDAY:
                return "Thursday";
            case Calendar.FRIDAY:
                return "Friday";
            case Calendar.SATURDAY:
                return "Saturday";
            default:
                return "";

        }
    }


}
