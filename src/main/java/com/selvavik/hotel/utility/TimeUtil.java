/*
 * Formats, parses and compares calendar dates for pickers and list labels. It covers the day
 * stepping used for check-in and next-day strings, "updated X ago" and chat timestamps, day and
 * time differences, the 90-day booking limit, and weekday or relative-day labels. Each method
 * builds its own SimpleDateFormat or Calendar from a pattern constant or a caller-supplied
 * pattern, so calls share no formatter state. Most parse failures are swallowed and become an
 * empty string or null; daysBetween(String, ...) and longToDate let exceptions reach the caller.
 * Current time comes from the system clock in the default time zone, and most day steps add the
 * fixed DAY_MILLS offset.
 */
package com.selvavik.hotel.utility;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    public final static String DATE_FORMAT = "yyyy-MM-dd";
    public final static String DATE_HOUR_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public final static String DATE_HOUR_FORMAT_2 = "yyyy-MM-dd HH:mm";
    /**
     * Weekday labels are indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7
     * (Saturday). Index 0 is padding so no offset is needed. WEEK_CHS is used by weekOfStringDate
     * and WEEK_CHS2 by getChatTime.
     */
    public static final String[] WEEK_CHS1 = {"","日","一","二","三","四","五","六"};
    public static final String[] WEEK_CHS  = {"","周日","周一","周二","周三","周四","周五","周六"};
    public static final String[] WEEK_CHS2  = {"","星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
    /**
     * getCheckinStr compares with <=, so the whole 5 o'clock hour, up to 05:59, still counts as
     * the previous day.
     */
    public static final int EARLY_MORNING=5;//5点以前，就获取前一天得时间
    /**
     * Equals 86,400,000 ms, which fits in an int before it is widened to long.
     */
    public static long DAY_MILLS=1000*60*60*24;

    /**
     * Parses a yyyy-MM-dd string and returns its WEEK_CHS label; a Sunday gives DAY_OF_WEEK 1, so
     * it returns WEEK_CHS[1].
     */
    public static String weekOfStringDate(String date){
        int mydate = 0;
        DateFormat df = new SimpleDateFormat(DATE_FORMAT);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(df.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If parsing failed, c still holds the current time from Calendar.getInstance, so today's
        // weekday is returned.
        mydate = c.get(Calendar.DAY_OF_WEEK);
        return (mydate<0||mydate>7)?null:WEEK_CHS[mydate];
    }


    /**
     * 获取当前日期的下一天
     *
     * @param date
     * @return
     */
    public static String nextDay(String date){
        // On a parse failure the catch leaves nextDate empty, so "" is logged and returned.
        String nextDate = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            Date d = df.parse(date);
            long time = d.getTime()+1000*60*60*24;
            Date tom = new Date();
            tom.setTime(time);
            nextDate = df.format(tom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Debug.log("TimeUtil", "format indate:" + date + " -to- outDate:" + nextDate);
        return nextDate;
    }

    /**
     * 返回房型的更新时间描述
     * @param date
     * @return
     */
    public static String getRoomUpdateTime(String date){
        // Null or empty input yields "". Otherwise it returns the prefix followed by an age
        // bucket; on ParseException the empty catch leaves only the prefix.
        String notice = "";
        if (TextUtils.isEmpty(date)) {
            notice = "";
        } else {
            notice += "房态最后更新：";
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_HOUR_FORMAT);
            try {
                Date mDate = sdf.parse(date);
                long time = mDate.getTime();
                long now = System.currentTimeMillis();
                long delta = (now - time);
                // A timestamp equal to now or in the future (delta <= 0) gets the within-a-minute
                // label.
                if (delta > 0) {
                    long day = 1000 * 60 * 60 * 24;
                    long hour = 1000 * 60 * 60;
                    long miniut = 1000 * 60;
                    // Buckets truncate by integer division and use strict >. A delta of 5,400,000
                    // ms (90 minutes) gives 5,400,000 / 3,600,000 = 1 hour. A delta of exactly one
                    // day is not > day, so it shows as 24 hours.
                    if (delta > day) {
                        notice += (delta / day) + "天前";
                    } else if (delta > hour) {
                        notice += (delta / hour) + "小时前";
                    } else if (delta > miniut) {
                        notice += Math.max(1, delta / miniut)  + "分钟前";
                    } else {
                        notice += "1分钟之内";
                    }
                } else {
                    notice += "1分钟之内";
                }
            } catch (ParseException e) {
            }
        }

        return notice;
    }
    /**
     * 获取可以预定的入住时间String
     * @return
     */
    public static String getCheckinStr(String FORMAT){
        // Reads the hour in local time. Hours 0 through 5 shift the result back one day, so 05:30
        // formats yesterday and 06:00 formats today.
        Date now=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat(FORMAT);
        String s;
        if(now.getHours()<=EARLY_MORNING){
            //5点或是5点以内，就获取前一天的时间
            now.setTime(now.getTime()-DAY_MILLS);
            s= sdf.format(now);
        }else{
            s= sdf.format(now);
        }
        return s;
    }


    /**
     * Steps a yyyy-MM-dd string forward one day without logging. Empty input and unparseable input
     * both give "".
     */
    public static String getNextDayStr(String in){
        if(TextUtils.isEmpty(in)){
            return "";
        }
        String s = "";
        try {
            SimpleDateFormat sdf=new SimpleDateFormat(DATE_FORMAT);
            Date date = sdf.parse(in);
            date.setTime(date.getTime() + DAY_MILLS);
            s = sdf.format(date);
        }catch (Exception e){

        }
        return s;
    }

    /**
     * Together with getTodayStr, getTomorowStr and getDayAfterTommorow, this formats now shifted
     * by -1, 0, +1 or +2 days. parseDate(String) matches its argument against their DATE_FORMAT
     * output.
     */
    public static String getYestodayStr(String FORMAT){
        Date now=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat(FORMAT);
        now.setTime(now.getTime()-DAY_MILLS);
        return sdf.format(now);
    }
    public static String getTodayStr(String FORMAT){
        SimpleDateFormat sdf=new SimpleDateFormat(FORMAT);
        return sdf.format(new Date());
    }
    public static String getTomorowStr(String FORMAT){
        SimpleDateFormat sdf=new SimpleDateFormat(FORMAT);
        Date date = new Date();
        date.setTime(System.currentTimeMillis()+DAY_MILLS);
        return sdf.format(date);
    }
    public static String getDayAfterTommorow(String FORMAT){
        SimpleDateFormat sdf=new SimpleDateFormat(FORMAT);
        Date date = new Date();
        date.setTime(System.currentTimeMillis() + 2 * DAY_MILLS);
        return sdf.format(date);
    }
    /**
     * Hour of day, 0 to 23, in local time.
     */
    public static int  getHour() {
        Date now=new Date();
        return now.getHours();
    }

    /**
     * 将yyyy-MM-dd字符串转换为date
     * @param date
     * @param format
     * @return
     */
    public static Date getDateByStr(String date,String format){
        // Returns null if either argument is empty, and also when parsing fails.
        if(TextUtils.isEmpty(date)||TextUtils.isEmpty(format)){
            return null;
        }
        SimpleDateFormat sdf  = new SimpleDateFormat(DATE_FORMAT);
        Date d =null;
        try {
            d= sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 两个日期之间的差距
     * @param in_datetime
     * @param out_datetime
     * @return
     */
    public static int daysBetween(Date in_datetime, Date out_datetime) {
        int day =0;
        // A null argument gives 0.
        if(in_datetime==null||out_datetime==null){
            return day;
        }
        long inmills=in_datetime.getTime();
        long outmills=out_datetime.getTime();
        // Division truncates toward zero: 36 hours apart gives 1, and an out date 36 hours before
        // the in date gives -1. Midnight dates parsed from DATE_FORMAT give whole days.
        day=(int) ((outmills-inmills)/(1000*60*60*24));
        return day;
    }
    /**
     * The DATE_FORMAT parameter shadows the class constant, so the caller's pattern is used. A
     * ParseException from either string propagates, while a null string returns 0.
     */
    public static int daysBetween(String in_datetime, String out_datetime,String DATE_FORMAT) throws Exception {
        int day =0;
        if(in_datetime==null||out_datetime==null){
            return day;
        }
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        long inmills=df.parse(in_datetime).getTime();
        long outmills=df.parse(out_datetime).getTime();
        day=(int) ((outmills-inmills)/(1000*60*60*24));
        return day;
    }
    //计算时间差，格式为 xx小时XX分钟xx秒
    public static String timesBetween(Date in_date, Date out_date) {
        // Null dates or an out time not after the in time give "".
        if(in_date == null || out_date == null)
            return "";
        long inTime = in_date.getTime();
        long outTime = out_date.getTime();
        if(outTime <= inTime)
            return "";
        StringBuilder timeStr = new StringBuilder();
        long timeDelta = outTime - inTime;
        long HOUR = 1000 * 60 * 60;
        long MIN = 1000 * 60;
        long SEC = 1000;
        // Parts that are zero are omitted. For example, 3,725,000 ms gives 1 hour, and the
        // remaining 125,000 ms gives 2 minutes and 5 seconds. Exactly 3,600,000 ms is not > HOUR,
        // so it shows as 60 minutes. A gap under one second yields "".
        if(timeDelta > HOUR){
            timeStr.append(timeDelta/HOUR).append("小时");
            timeDelta %= HOUR;
            int resMIN = (int)(timeDelta / MIN);
            if(resMIN != 0)
                timeStr.append(resMIN).append("分钟");
            // The remainder is below 60,000 ms, so the int cast cannot overflow before it is
            // converted to seconds.
            int resSEC = (int)(timeDelta % MIN);
            resSEC /= SEC;
            if(resSEC != 0)
                timeStr.append(resSEC).append("秒");
        }else{
            int resMIN = (int)(timeDelta / MIN);
            if(resMIN != 0)
                timeStr.append(resMIN).append("分钟");
            int resSEC = (int)(timeDelta % MIN);
            resSEC /= SEC;
            if(resSEC != 0)
                timeStr.append(resSEC).append("秒");
        }
        return timeStr.toString();
    }
    /**
     * Returns null when the text does not match DATE_HOUR_FORMAT.
     */
    public static Date parseYMDHMSDate(String dateStr) {
        Date date = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(
                    DATE_HOUR_FORMAT);
            date = df.parse(dateStr);
        } catch (ParseException e) {
        }

        return date;
    }

    /**
     * Any exception raised while building the formatter or formatting is swallowed and gives "".
     */
    public static String parseDate(Date date, String pattern) {
        String dateStr = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            dateStr = format.format(date);
        } catch (Exception e) {

        }

        return dateStr;

    }

    /**
     * 格式化聊天时间：六天以内显示“星期X HH:mm”（与今天同为星期几时只显示HH:mm），否则显示完整时间
     *
     * @param formatTime
     * @return
     */
    public static String getChatTime(String formatTime) {
        Date date;
        try {
            // An unparseable string falls back to now, which lands in the recent branch on the
            // same weekday and so shows as bare HH:mm.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(formatTime);
        } catch (ParseException e) {
            date = new Date();
        }
        Date currentDate = new Date();
        long delY = currentDate.getTime() - date.getTime();
        String t;
        // Six days is 518,400,000 ms, which fits in an int. For past times under six days old, a
        // matching weekday can only be the same calendar day. Future times have a negative delY
        // and also take this branch.
        if (delY < (1000 * 60 * 60 * 24 * 6)) {
            Calendar f_cal = Calendar.getInstance();
            f_cal.setTime(date);
            int w = f_cal.get(Calendar.DAY_OF_WEEK);
            Calendar c_cal = Calendar.getInstance();
            c_cal.setTime(currentDate);
            int c_w = c_cal.get(Calendar.DAY_OF_WEEK);
            t = (w == c_w ? "" : WEEK_CHS2[w] + " ")
                    + new SimpleDateFormat("HH:mm").format(date);
        } else {
            t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        }
        return t;
    }

    public static String getNowYMDHMSString() {

        SimpleDateFormat df = new SimpleDateFormat(
                DATE_HOUR_FORMAT);
        return df.format(new Date());
    }
    /**
     * Parses with any caller pattern; returns null on ParseException.
     */
    public static Date parseString2Date(String dateStr, String pattern) {
        Date date = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            date = df.parse(dateStr);
        } catch (ParseException e) {
        }

        return date;
    }


    /**
     * 比较两个calendar是否为同一天
     * @param sameDay1
     * @param sameDay2
     * @return
     */
    public static boolean isSameDay(Calendar sameDay1,Calendar sameDay2){
        // Null on either side gives false. Year, month and day are read in each Calendar's own
        // time zone.
        boolean result =false;
        if(sameDay1!=null&&sameDay2!=null){
            result =(sameDay1.get(Calendar.YEAR)==sameDay2.get(Calendar.YEAR))
                        &&(sameDay1.get(Calendar.MONTH)==sameDay2.get(Calendar.MONTH))
                        &&(sameDay1.get(Calendar.DAY_OF_MONTH)==sameDay2.get(Calendar.DAY_OF_MONTH));
        }
        return result;
    }

    /**
     * Returns a fresh instance so callers can add() to it without affecting anyone else.
     */
    public static Calendar getTodayCalendar(){
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(System.currentTimeMillis());
        return todayCalendar;
    }
    public static Calendar getTommorowCalendar(){
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(System.currentTimeMillis() + DAY_MILLS);
        return todayCalendar;
    }
    /**
     * True when out_date falls on or after the calendar day 90 days from today, added by Calendar
     * rather than by ms. The three clauses form a (year, month, day) >= comparison: a later year,
     * or the same year with a later month, or the same year and month with day >=. Time of day is
     * ignored, so the limit day itself returns true.
     */
    public static boolean isLimitedMaxDay(Date out_date){
        Calendar maxCal = getTodayCalendar();
        maxCal.add(Calendar.DAY_OF_MONTH, 90);
        Calendar outCal = Calendar.getInstance();
        outCal.setTime(out_date);
        return outCal.get(Calendar.YEAR)>=maxCal.get(Calendar.YEAR)
                &&(outCal.get(Calendar.YEAR)!=maxCal.get(Calendar.YEAR)||outCal.get(Calendar.MONTH)>=maxCal.get(Calendar.MONTH))
                &&(outCal.get(Calendar.YEAR)!=maxCal.get(Calendar.YEAR)||outCal.get(Calendar.MONTH)!=maxCal.get(Calendar.MONTH)||outCal.get(Calendar.DAY_OF_MONTH)>=maxCal.get(Calendar.DAY_OF_MONTH))
                ;
    }

    /**
     * True when in_date's calendar day is today or earlier, using the same field-by-field
     * comparison reversed, so today itself returns true.
     */
    public static boolean isLimitedMinDay(Date in_date){
        Calendar todayCal = getTodayCalendar();
        Calendar inCal = Calendar.getInstance();
        inCal.setTime(in_date);
        return todayCal.get(Calendar.YEAR)>=inCal.get(Calendar.YEAR)
                &&(todayCal.get(Calendar.YEAR)!=inCal.get(Calendar.YEAR)||todayCal.get(Calendar.MONTH)>=inCal.get(Calendar.MONTH))
                &&(todayCal.get(Calendar.YEAR)!=inCal.get(Calendar.YEAR)||todayCal.get(Calendar.MONTH)!=inCal.get(Calendar.MONTH)||todayCal.get(Calendar.DAY_OF_MONTH)>=inCal.get(Calendar.DAY_OF_MONTH))
                ;
    }

    public static String longToDate(String time){
        // Expects epoch milliseconds as text; non-numeric input throws NumberFormatException from
        // Long.parseLong.
        Date date = new Date( Long.parseLong(time));
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(date);
    }

    public static String getSimpleDate(String date,String format){
        // Re-renders a yyyy-MM-dd string in another pattern; empty input returns "".
        if(!TextUtils.isEmpty(date)){
            try {
               return parseDate(TimeUtil.parseString2Date(date, DATE_FORMAT),format);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Matching needs the exact zero-padded yyyy-MM-dd text. Any other date falls back to its
     * weekday label.
     */
    public static String parseDate(String date)throws Exception{
        String text;
        if(TextUtils.equals(getYestodayStr(DATE_FORMAT),date)){
            text = "昨天";
        }else if(TextUtils.equals(getTodayStr(DATE_FORMAT),date)){
            text = "今天";
        }else if(TextUtils.equals(getTomorowStr(DATE_FORMAT), date)){
            text = "明天";
        }else if(TextUtils.equals(getDayAfterTommorow(DATE_FORMAT),date)){
            text = "后天";
        }else{
            text = TimeUtil.weekOfStringDate(date);
        }
        return  text;
    }
}
