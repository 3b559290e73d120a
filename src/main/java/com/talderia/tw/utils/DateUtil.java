/*
 * Converts between date strings, Date and Calendar objects and second counts, and builds day, week
 * and month boundaries. Several methods return seconds shifted by the default zone's offset.
 * getStartTimeInMillis, getEndTimeInMillis, getNextMonth, getMillis, getDayMillis and the
 * Local*ToUtcTime methods subtract that offset from the real instant, and UtcTimeToLocalTimestamp
 * adds it back. For a fixed-offset zone, passing such a value to UtcTimeToLocalCalendar or
 * UtcTimeToLocalString returns the original local time. Parsing helpers that catch ParseException
 * return zero or the current time instead of throwing. Instances also carry a week counter that
 * the week-navigation methods move and read.
 */
package com.talderia.tw.utils;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 根据项目需求，整理的时间包装类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
    /**
     * The epoch day as text in START_DATE_FORMAT; START_DATE_MINUTE below is the same day at 00:00
     * in START_DATE_MINUTE_FORMAT.
     */
    public static final String START_DATE = "1970-01-01";
    public static final String START_DATE_FORMAT = "yyyy-MM-dd";
    public static final String START_DATE_MINUTE = "1970-01-01 00:00";
    public static final String START_DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * SimpleDateFormat truncates the year only for exactly two y letters, so three still print the
     * full year: 2020-01-05 08:30 formats as 2020年01月05日 08:30.
     */
    public static final String START_YEAR_MONTH_DAY__HOUR_MINUTE_FORMAT = "yyy年MM月dd日 HH:mm";

    public static final String START_MONTH_DAY__HOUR_MINUTE_FORMAT = "MM-dd HH:mm";
    public static final String START_MONTH_DAY_FORMAT = "MM月dd日";

    /**
     * time is in seconds. getTimezoneOffset is minutes west of UTC (-480 in UTC+8), so nowSeconds
     * is the current UTC seconds plus 28800 there. The difference is then integer-divided by
     * 86400: a gap of 172800 seconds gives 2, and 172799 gives 1.
     */
    public static int getPassedDays(int time) {
        Date date = new Date();
        long nowSeconds = date.getTime() / 1000 - date.getTimezoneOffset() * 60;
        return (int) ((nowSeconds - time) / (60 * 60 * 24));
    }

    /**
     * millis goes straight into Date as milliseconds and is formatted in the default zone; the
     * one-argument overload below takes seconds instead.
     */
    public static String getDateByMillis(long millis, String formatStyle) {
        SimpleDateFormat format = new SimpleDateFormat(formatStyle);
        return format.format(new Date(millis));
    }

    public static String getDateByMillis(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(START_DATE_MINUTE_FORMAT);
        // The input is seconds, multiplied by 1000 here.
        Date date = new Date(millis * 1000);
        // Subtracting getTimezoneOffset adds the zone's offset, 8 hours in UTC+8. The formatter
        // then renders in the default zone, so an input of 0 there prints 1970-01-01 16:00.
        Date localDate = new Date(date.getTime() - date.getTimezoneOffset() * 60 * 1000);
        return format.format(localDate);
    }

    /**
     * Subtracts the zone offset: in UTC+8 getTimezoneOffset is -480, so ts = 28800000 gives 28800
     * + (-480 * 60) = 0.
     */
    public static int LocalLongToUtcTime(long ts) {
        // Milliseconds in, seconds out, with the offset in force at ts. The int result holds at
        // most 2147483647 seconds.
        return (int) ((ts / 1000) + new Date(ts).getTimezoneOffset() * 60);
    }

    /** 相差的天数 */
    public static int getDayByMillis(String beginDateStr, String endDateStr) {
        // 必须获取开始时间和结束时间的差值
        int day = 0;
        SimpleDateFormat format = new SimpleDateFormat(START_DATE_MINUTE_FORMAT);
        try {
            // Both strings must match yyyy-MM-dd HH:mm; if either fails, the ParseException is
            // caught and 0 is returned.
            Date beginDate = format.parse(beginDateStr);
            Date endDate = format.parse(endDateStr);

            // Across a DST change the real span is an hour off from whole days. For a one-hour
            // spring forward (offset 300 to 240 minutes), begin moves back 60 minutes, so 47 real
            // hours count as the 48 on the wall clock.
            if (beginDate.getTimezoneOffset() != endDate.getTimezoneOffset()) {
                int offset = beginDate.getTimezoneOffset();
                beginDate.setTime(beginDate.getTime() + (endDate.getTimezoneOffset() - offset) * 60 * 1000);
            }
            // Division truncates toward zero: 2 days 12 hours gives 2, and an end 1.5 days before
            // the begin gives -1.
            day = (int) ((endDate.getTime() - beginDate.getTime()) / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * 按指定格式返回当前时间字符串
     * 
     * @param pattern
     */
    public static String getDate(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(new Date());
    }

    /**
     * 按指定格式格式化给定日期
     * 
     * @param pattern
     * @param date
     */
    public static String getDate(String pattern, Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

    /**
     * 根据秒数获取小时数值
     * 
     * @param seconds
     */
    public static String getTimeBySeconds(int seconds) {
        int hour = seconds / 3600;
        int minute = (seconds / 60) % 60;
        // Hours are not wrapped at 24 and leftover seconds are dropped; the separator is a
        // full-width colon. So 3725 gives 01：02 and 90000 gives 25：00.
        return String.format("%02d：%02d", hour, minute);
    }

    /**
     * 今日0点到此刻的秒数
     */
    public static int getTodayZero() {
        // 取今天日期的0时0分0秒钟时间点。
        Calendar cal1 = Calendar.getInstance();
        // The day is set to its own value, so the date stays today; only the time fields below
        // move the calendar, to local midnight.
        cal1.set(Calendar.DAY_OF_YEAR, cal1.get(Calendar.DAY_OF_YEAR));
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);

        // 对比当前时期，获取当前时间的秒数变量
        Calendar cal2 = Calendar.getInstance();

        // Seconds elapsed since local midnight, 0 to 86399 on an ordinary day; at 08:30:15 the
        // result is 30615.
        return (int) ((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / 1000);
    }

    /**
     * 指定日期0点的时间戳（秒）
     * 
     * @param year
     * @param month
     * @param day
     */
    public static long getStartTimeInMillis(int year, int month, int day) {
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.YEAR, year);
        // month is 0-based as in Calendar (0 = January). Out-of-range values roll over leniently:
        // month 12 is January of year + 1, and day 0 is the previous month's last day.
        c1.set(Calendar.MONTH, month);
        c1.set(Calendar.DAY_OF_MONTH, day);
        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.set(Calendar.MINUTE, 0);
        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);
        int ioffset = c1.get(Calendar.ZONE_OFFSET); // 当前时区
        int isoffset = c1.get(Calendar.DST_OFFSET);
        // Subtracts zone plus DST offset. In UTC+8, local midnight of 2020-01-01 (1577808000 s)
        // becomes 1577779200, and UtcTimeToLocalTimestamp maps that back to the same midnight.
        c1.add(Calendar.MILLISECOND, -(ioffset + isoffset));
        // 返回结果，Utc时间戳
        return c1.getTimeInMillis() / 1000;

    }

    /**
     * 指定日期23:59:59的时间戳（秒）
     * 
     * @param year
     * @param month
     * @param day
     */
    public static long getEndTimeInMillis(int year, int month, int day) {
        Calendar c1 = Calendar.getInstance();
        c1.set(Calendar.YEAR, year);
        c1.set(Calendar.MONTH, month);
        c1.set(Calendar.DAY_OF_MONTH, day);
        c1.set(Calendar.HOUR_OF_DAY, 23);
        c1.set(Calendar.MINUTE, 59);
        c1.set(Calendar.SECOND, 59);
        // After the milliseconds are dropped by the division below, the result is 86399 above
        // getStartTimeInMillis for the same day when no DST change falls inside it.
        c1.set(Calendar.MILLISECOND, 999);
        int ioffset = c1.get(Calendar.ZONE_OFFSET); // 当前时区
        int isoffset = c1.get(Calendar.DST_OFFSET);
        c1.add(Calendar.MILLISECOND, -(ioffset + isoffset));
        // 返回结果，Utc时间戳
        return c1.getTimeInMillis() / 1000;

    }

    /**
     * 以30天后的日期为基准，推到下个月的前一天，返回时间戳（秒）
     */
    public static long getNextMonth() {
        Calendar strDate = Calendar.getInstance();
        // Today plus 30 days, then one month later, then one day back. From January 10: +30 gives
        // February 9, the next month March 9, and the roll March 8.
        strDate.add(Calendar.DATE, +30);

        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.set(strDate.get(Calendar.YEAR), strDate.get(Calendar.MONTH), 
                strDate.get(Calendar.DAY_OF_MONTH));

        // set(year, month, day) leaves the hour, minute and second of the call time in place, so
        // the returned seconds carry the current time of day.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH));
        // Moving into a shorter month normalises leniently: January 31 becomes February 31, i.e.
        // March 3 in a non-leap year. The roll below changes only the day and wraps within the
        // month, so day 1 becomes that same month's last day.
        maxDate.set(Calendar.MONTH, maxDate.get(Calendar.MONTH) + 1);
        // 设置日期
        maxDate.roll(Calendar.DAY_OF_MONTH, -1);

        int ioffset = maxDate.get(Calendar.ZONE_OFFSET); // 当前时区
        int isoffset = maxDate.get(Calendar.DST_OFFSET);
        // Same offset subtraction as getStartTimeInMillis, pairing with UtcTimeToLocalTimestamp.
        maxDate.add(Calendar.MILLISECOND, -(ioffset + isoffset));
        // 返回结果，Utc时间戳
        return maxDate.getTimeInMillis() / 1000;

    }

    /**
     * 下周一天,和本周对应
     * 
     * @param c
     */
    public static Calendar getNextWeek(Calendar c) {
        // Only the instant of c is copied, so c is left unchanged and the result uses the default
        // zone, not c's. Adding 7 days keeps the weekday and the wall-clock time.
        Calendar nextWeek = Calendar.getInstance();
        Date tmpDate = c.getTime();// Date类型的
        nextWeek.setTime(tmpDate);
        nextWeek.add(GregorianCalendar.DATE, 7);
        return nextWeek;
    }


    /**
     * 格式：yyyy-MM-dd HH:mm, 获取时间戳
     * 
     * @param dateStr
     */
    public static long getMillis(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat(START_DATE_MINUTE_FORMAT);
        ParsePosition pos = new ParsePosition(0);
        // With a ParsePosition, parse returns null instead of throwing when the text does not
        // match, and the next line dereferences the result. Callers must therefore pass matching
        // text; trailing characters after the match are ignored.
        Date date = formatter.parse(dateStr, pos);
        // In UTC+8, "2020-01-01 08:00" parses to 1577836800 s, and adding -480 * 60 gives
        // 1577808000.
        return (date.getTime() / 1000) + (date.getTimezoneOffset() * 60);
    }

    /**
     * 没有分钟的日期
     * 
     * @param dateStr
     */
    public static long getDayMillis(String dateStr) {
        SimpleDateFormat formatter = new SimpleDateFormat(START_DATE_FORMAT);
        ParsePosition pos = new ParsePosition(0);
        Date date = formatter.parse(dateStr, pos);
        // In UTC+8, "2020-01-01" parses to local midnight 1577808000 and returns 1577779200, the
        // same value as getStartTimeInMillis(2020, 0, 1).
        return (date.getTime() / 1000) + (date.getTimezoneOffset() * 60);
    }

    public static int LocalTimestampToUtcTime(Timestamp ts) {

        // The offset used is the one in force at ts itself, so in a DST zone a summer and a winter
        // instant are shifted by different amounts.
        return (int) ((ts.getTime() / 1000) + ts.getTimezoneOffset() * 60);
    }

    public static int LocalCalendarToUtcTime(Calendar cal) {

        // Wraps the calendar's instant in a Timestamp to reuse the conversion above.
        Timestamp ts = new Timestamp(cal.getTimeInMillis());
        return LocalTimestampToUtcTime(ts);
    }

    public static Calendar UtcTimeToLocalCalendar(int nTs) {

        // Reverses the offset shift before building a Calendar in the default zone.
        Timestamp ts = UtcTimeToLocalTimestamp(nTs);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts.getTime());
        return cal;
    }

    public static String UtcTimeToLocalString(int nTs, String format) {

        Timestamp ts = UtcTimeToLocalTimestamp(nTs);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ts.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        // The text is produced in the default zone from the shifted instant.
        return formatter.format(cal.getTime());
    }

    public static Timestamp UtcTimeToLocalTimestamp(int nTs) {

        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // getOffset takes milliseconds and gives the offset in force then. offset is a long, so
        // (nTs + offset) * 1000 is computed in long and does not overflow int.
        long offset = tz.getOffset(nTs * 1000L) / 1000;
        // In UTC+8, nTs = 1577779200 gives offset 28800 and a Timestamp at 1577808000, local
        // midnight of 2020-01-01.
        return new Timestamp((nTs + offset) * 1000);
    }

    public static String getFormatTime(Calendar c) {
        long millis = c.getTimeInMillis();
        // Only the instant is passed on, so the text is in the default zone, not the calendar's
        // own.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        return sdf.format(new Date(millis));
    }

    public static Date convertDate(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat(START_DATE_MINUTE_FORMAT);

        // Starting from the current time means a parse failure returns now instead of null.
        Date date = new Date();
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date convertDayDate(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat(START_DATE_FORMAT);

        // On a parse failure the current time is returned, as in convertDate.
        Date date = new Date();
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Calendar convertDate(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        // The parameter holds seconds, multiplied by 1000 here.
        calendar.setTimeInMillis(milliseconds * 1000);
        SimpleDateFormat format = new SimpleDateFormat(START_DATE_MINUTE_FORMAT);
        format.setCalendar(calendar);

        return calendar;
    }

    public static Calendar getTimeByNextTime(String startDateStr, long nextTime) {
        SimpleDateFormat format = new SimpleDateFormat(START_DATE_MINUTE_FORMAT);

        Calendar calendar = Calendar.getInstance();

        try {
            Date startDate = format.parse(startDateStr);
            // nextTime is added as milliseconds: "2020-01-01 08:00" plus 3600000 gives 09:00. On a
            // parse failure the calendar keeps the current time.
            calendar.setTimeInMillis(startDate.getTime() + nextTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static Calendar getDate(String date, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();

        try {
            Date startDate = format.parse(date);
            // If parsing fails this line is skipped and the calendar holds the current time.
            calendar.setTimeInMillis(startDate.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static String getDate(Calendar calendar, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);

        return format.format(calendar.getTime());

    }

    /**
     * 根据不同格式返回不同时间格式的字符串
     */
    public static String getCurrentTime(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static String getCurrentTime() {
        // The pattern has two spaces between date and time, giving e.g. "2020-01-01  08:00:00".
        return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
    }

    private Calendar currentSelectedCalendar;
    private Date firstWeekDay;
    private Date endWeekDay;
    /**
     * Week offset from the current week. The previous/next methods change it by one before
     * computing, getCurrentWeekFirstDate resets it to 0, and getSaturday reads it. Each instance
     * keeps its own count, so results depend on call order.
     */
    private int weeks = 0;


    public Calendar getPreviousWeekFirstDate() {
        weeks--;

        GregorianCalendar currentDate = new GregorianCalendar();
        int mondayPlus = this.getWeekPlus(currentDate);
        // The result is recomputed from today each time: after two calls it is the week-start 14
        // days before this week's.
        currentDate.add(GregorianCalendar.DATE, weeks * 7 + mondayPlus);
        return currentDate;

    }

    public Calendar getNextWeekFirstDate() {
        weeks++;

        GregorianCalendar currentDate = new GregorianCalendar();
        int mondayPlus = this.getWeekPlus(currentDate);
        currentDate.add(GregorianCalendar.DATE, weeks * 7 + mondayPlus);
        return currentDate;

    }

    public Calendar getCurrentWeekFirstDate() {
        weeks = 0;
        GregorianCalendar currentDate = new GregorianCalendar();
        int mondayPlus = this.getWeekPlus(currentDate);
        currentDate.add(GregorianCalendar.DATE, mondayPlus);
        return currentDate;
    }


    private int getWeekPlus(Calendar c) {
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);// 获得当前日期是一个星期的第几天

        if (dayOfWeek == 1) {
            return 0;
        } else {
            // Calendar numbers Sunday as 1, so this steps back to the Sunday on or before c.
            // Wednesday (4) gives 1 - 4 = -3, Monday gives -1, and Sunday gives 0.
            return 2 - dayOfWeek - 1;
        }
    }

    public String getSaturday() {
        GregorianCalendar currentDate = new GregorianCalendar();
        int mondayPlus = this.getWeekPlus(currentDate);
        // Adding 6 to that Sunday reaches the Saturday of the week `weeks` away, formatted in
        // DateFormat's default-locale medium style.
        currentDate.add(GregorianCalendar.DATE, weeks * 7 + mondayPlus + 6);
        Date saturday = currentDate.getTime();
        DateFormat df = DateFormat.getDateInstance();
        return df.format(saturday);
    }


    private String getWeekDay(int index) {
        // Index 0 to 6 maps to Sunday through Saturday; any other index keeps the Sunday label.
        String retStr = "周日";
        switch (index) {
            case 0:
                retStr = "周日";
                break;
            case 1:
                retStr = "周一";
                break;
            case 2:
                retStr = "周二";
                break;
            case 3:
                retStr = "周三";
                break;
            case 4:
                retStr = "周四";
                break;
            case 5:
                retStr = "周五";
                break;
            case 6:
                retStr = "周六";
                break;
        }
        return retStr;
    }

    public int getYear() {
        // Without a selected calendar these getters return fixed values: 2015 for the year and 1
        // for month, week and day.
        return currentSelectedCalendar != null ? currentSelectedCalendar.get(Calendar.YEAR) : 2015;
    }


    public int getMonth() {
        // Adding 1 turns Calendar's 0-based month into 1 to 12.
        return currentSelectedCalendar != null ? currentSelectedCalendar.get(Calendar.MONTH) + 1 : 1;
    }


    public int getWeek() {
        return currentSelectedCalendar != null ? currentSelectedCalendar.get(Calendar.WEEK_OF_MONTH) : 1;
    }


    public int getDay() {
        return currentSelectedCalendar != null ? currentSelectedCalendar.get(Calendar.DAY_OF_MONTH) : 1;// day
    }


    public String getFirstWeekDay() {
        // A null date gives an empty string instead of formatted text.
        if (firstWeekDay == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(firstWeekDay);
    }


    public String getEndWeekDay() {
        if (endWeekDay == null) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(endWeekDay);

    }

    public String getNowDay() {
        GregorianCalendar currentDate = new GregorianCalendar();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(currentDate.getTime());
    }

    public String getAfter30Day() {
        GregorianCalendar currentDate = new GregorianCalendar();
        // Adds 31 days, so January 1 gives February 1.
        currentDate.add(GregorianCalendar.DATE, 31);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(currentDate.getTime());
    }
}
