/*
 * Parses year-month-day text into Date objects and measures the gap from a birth date to a later
 * date as years, months and days. It borrows a month when days go negative and a year when months
 * go negative, with getMonthDay supplying how many days to borrow. getAgeString formats that gap
 * as text, and getTotalMonth converts it to a month count.
 */
package com.fennerel.diary.utils;

import android.text.TextUtils;

import com.evlavan.utils.LogUtils;

import java.util.Date;

public class DateUtils {

    /**
     * Logs getAgeString for fixed date pairs through LogUtils. It checks nothing.
     */
    public static void test() {
        Date date = null;
        Date birth = null;

        date = parseDate("2013/01/02");
        birth = parseDate("2012/12/20");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2013-01-02");
        birth = parseDate("2012-04-13");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2013/01/02");
        birth = parseDate("2004-01-02");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2013-01-02");
        birth = parseDate("2004-02-18");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2013-01-02");
        birth = parseDate("2004-03-18");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2013-01-02");
        birth = parseDate("2004-05-31");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));


        date = parseDate("2018-08-16");
        birth = parseDate("2018-01-01");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2018-08-16");
        birth = parseDate("2018-07-20");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2018-08-16");
        birth = parseDate("2018-06-30");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2018-08-16");
        birth = parseDate("2018-06-30");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2018-08-16");
        birth = parseDate("2018-08-10");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));

        date = parseDate("2018-08-16");
        birth = parseDate("2018-08-15");
        LogUtils.d(DateUtils.class.getSimpleName(), "[test] " + getAgeString(date, birth));
    }

    /**
     * Null or empty text gives the current time. The separator is "/" if present, otherwise "-".
     * Fewer than three parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
     * NumberFormatException. For example, "2013-01-02" becomes Date(113, 0, 2, 1, 1, 1), because
     * the constructor wants the year minus 1900 and a 0-based month. The fixed 01:01:01 gives
     * every parsed date the same time of day.
     */
    public static Date parseDate(String text) {
        if (TextUtils.isEmpty(text)) return new Date();
        int year = 0, month = 0, day = 0;
        year = Integer.parseInt(text.contains("/") ? text.split("/")[0] : text.split("-")[0]);
        month = Integer.parseInt(text.contains("/") ? text.split("/")[1] : text.split("-")[1]);
        day = Integer.parseInt(text.contains("/") ? text.split("/")[2] : text.split("-")[2]);
        return new Date(year - 1900, month - 1, day, 1, 1, 1);
    }

    /**
     * date must be the later date and birth the earlier one, otherwise "" is returned. For
     * example, 2013-01-02 against 2012-12-20 gives 1 year, -11 months and -18 days. Borrowing 31
     * days and 12 months then leaves 13 days.
     */
    public static String getAgeString(Date date, Date birth) {
        if (date.getTime() < birth.getTime()) return "";

        int year = 0, month = 0, day = 0;
        // getYear counts years since 1900 and getMonth is 0-based, but only differences are used,
        // so the offsets cancel.
        year = date.getYear() - birth.getYear();
        month = date.getMonth() - birth.getMonth();
        day = date.getDate() - birth.getDate();
        if (day < 0) {
            day += getMonthDay(date, birth);
            --month; // borrow a month for the days
            if (month < 0) { // borrow a year for the months
                month += 12;
                --year;
            }
        } else {
            // With no day borrow, only the month may need a year borrow. For example, 2013-01-20
            // against 2012-03-10 gives 1 year and -2 months, which becomes 0 years, 10 months and
            // 10 days.
            if (month < 0) {
                month += 12;
                --year;
            }
        }

        String ret = "";
        // Each part is appended only when positive, and days are dropped from 12 years on. Equal
        // dates leave every part at zero, so the fallback text is returned.
        if (year > 0) ret += year + "歲";
        if (month > 0) ret += month + "個月";
        if (day > 0 && year < 12) ret += day + "天";
        if (TextUtils.isEmpty(ret)) ret = "出生";
        return ret;
    }

    /**
     * Uses the same borrowing as getAgeString but returns year * 12 + month and discards the days.
     * A date earlier than birth gives 0. For example, 2018-08-16 against 2018-06-30 gives day -14,
     * which borrows 30 to make 16 with month 1, so the result is 1.
     */
    public static int getTotalMonth(Date date, Date birth) {
        if (date.getTime() < birth.getTime()) return 0;
        int year = 0, month = 0, day = 0;
        year = date.getYear() - birth.getYear();
        month = date.getMonth() - birth.getMonth();
        day = date.getDate() - birth.getDate();
        if (day < 0) {
            day += getMonthDay(date, birth);
            --month; // borrow a month for the days
            if (month < 0) { // borrow a year for the months
                month += 12;
                --year;
            }
        } else {
            if (month < 0) {
                month += 12;
                --year;
            }
        }
        return year * 12 + month;
    }

    /**
     * Returns the number of days borrowed, chosen by birth's 1-based month. Leap years are judged
     * from date's year. The 31-day branch returns 31 only when the two dates are less than 30 days
     * apart, otherwise 30.
     */
    public static int getMonthDay(Date date, Date birth) {
        int day = 0;

        int y = date.getYear() + 1900;
        // Gregorian leap rule: divisible by 4 but not 100, or divisible by 400.
        boolean isleap = (y % 4 == 0 && (y % 100 != 0)) || (y % 400 == 0);

        // For example, birth 2018-07-20 and date 2018-08-16 give month 7, and the dates are 27
        // days apart, so 31 is borrowed. In getAgeString, day -4 then becomes 27 and month drops
        // to 0, leaving just 27 days.
        int month = birth.getMonth() + 1;
        if (month == 1) {
            day += isleap?29:28;
        }else if(month == 2 || month == 4 || month == 6 || month == 7 || month == 9|| month == 11 || month == 12 ){
            day += withinOneMonth(date, birth)?31:30;
        }else if(month == 3 || month == 5||month == 8||month == 10){
            day += 30;
        }else{
            day += 31;
        }
        return day;
    }

    private static boolean withinOneMonth(Date date, Date birth) {
        // 2592000000 ms is 30 days of 86,400,000 ms each.
        return ((date.getTime() - birth.getTime()) < 2592000000L);
    }

}
