/*
 * Formats today, or a day up to five days ahead, as year, month, day and weekday in Chinese. It
 * moves a lenient Calendar forward through its hour field, and the two methods differ only in
 * whether offset 0 is accepted.
 */
package com.beldadex.newWeather.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期的工具类
 */

public class FormateDate {
    /**
     * 格式化时间
     */

    @SuppressLint("SimpleDateFormat")
    public static String getDateAndWeeks(int value) {
        // The pattern prints only the date and weekday, so the time of day left in the calendar
        // after the hour shift does not show.
        SimpleDateFormat formate = new SimpleDateFormat("y年M月d日 E", Locale.CHINA);
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        // Returned unchanged for any value that has no case, such as 6 or -1.
        String DateAndWeek = "";
        switch (value) {
            case 0:
                DateAndWeek = formate.format(cal.getTime());
                break;
            case 1:
                // The calendar is lenient by default, so hour 24 rolls over to midnight at the
                // start of the next day; for value n the hour is set to 24·n, so 48 on day D gives
                // 00:00 on D+2.
                cal.set(Calendar.HOUR_OF_DAY, 24);
                DateAndWeek = formate.format(cal.getTime());
                break;
            case 2:
                cal.set(Calendar.HOUR_OF_DAY, 48);
                DateAndWeek = formate.format(cal.getTime());
                break;
            case 3:
                cal.set(Calendar.HOUR_OF_DAY, 72);
                DateAndWeek = formate.format(cal.getTime());
                break;
            case 4:
                cal.set(Calendar.HOUR_OF_DAY, 96);
                DateAndWeek = formate.format(cal.getTime());
                break;
            case 5:
                cal.set(Calendar.HOUR_OF_DAY, 120);
                DateAndWeek = formate.format(cal.getTime());
                break;
        }
        return DateAndWeek;
    }
    /**
     * Works like getDateAndWeeks except that there is no case 0, so today is not available here
     * and a value of 0 returns the empty string.
     */
    public static String getDateAndWeek(int value){
        SimpleDateFormat formate = new SimpleDateFormat("y年M月d日 E", Locale.CHINA);
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        String DateAndWeek = "";
        switch (value){
            case 1:
                cal.set(Calendar.HOUR_OF_DAY, 24);
                DateAndWeek = formate.format(cal.getTime());
                break;
            case 2:
                cal.set(Calendar.HOUR_OF_DAY, 48);
                DateAndWeek = formate.format(cal.getTime());
                break;
            case 3:
                cal.set(Calendar.HOUR_OF_DAY, 72);
                DateAndWeek = formate.format(cal.getTime());
                break;
            case 4:
                cal.set(Calendar.HOUR_OF_DAY, 96);
                DateAndWeek = formate.format(cal.getTime());
                break;
            case 5:
                cal.set(Calendar.HOUR_OF_DAY, 120);
                DateAndWeek = formate.format(cal.getTime());
                break;
        }
        return DateAndWeek;

    }
}
