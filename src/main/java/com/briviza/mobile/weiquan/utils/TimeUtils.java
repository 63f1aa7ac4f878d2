/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text, Date and epoch milliseconds, and turns a past
 * moment into a short Chinese label relative to now. Every text-taking method parses through the
 * one shared dateFormat, so string input must follow that pattern. On a ParseException each prints
 * the trace and returns a neutral value (null, 0, false or "") instead of throwing. Day checks
 * compare year, month and day-of-month in the default time zone.
 */
package com.briviza.mobile.weiquan.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtils {
    
    /**
     * Used by every method except getTimeState, which builds its own patterns.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private TimeUtils(){}
    
    /*
     * 毫秒转化为日期字符串
     */
    public static String formatDate(long ms){
        // The pattern has no milliseconds, so parsing this output gives back the time cut to whole
        // seconds.
        return dateFormat.format(new Date(ms));
    }
    
    /*
     * 字符串转日期Date
     */
    public static Date parseDate(String dateText){
        Date dateTmp = null;
        try {
            dateTmp = dateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the text does not parse, so callers must check before using the Date.
        return dateTmp;
    }
    
    /*
     * 获取日期的年月日
     */
    public static int getDateField(String dateText, int field) {
        int fieldValue = 0;
        try {
            final Date date = dateFormat.parse(dateText);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // field is a Calendar constant, and Calendar.MONTH is zero-based: "2015-03-07
            // 10:00:00" with Calendar.MONTH gives 2. A parse failure returns 0, the same value
            // January gives.
            fieldValue = cal.get(field);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return fieldValue;
    }
    
    /** 
     * 判断是否为今天
     * 传入的 时间格式必须是yyyy-MM-dd HH:mm:ss的格式 
     */
    public static boolean isToday(String day) {  
        boolean equals = false;
        try {
            final Date date = dateFormat.parse(day);
            final Calendar today = Calendar.getInstance();
            final Calendar curDate = Calendar.getInstance();
            curDate.setTime(date);
            
            // Any hour on the current calendar day counts, so "2015-03-07 00:00:01" and
            // "2015-03-07 23:59:59" both match on 7 March.
            if(curDate.get(Calendar.YEAR)==today.get(Calendar.YEAR)
                    &&curDate.get(Calendar.MONTH)==today.get(Calendar.MONTH)
                    &&curDate.get(Calendar.DAY_OF_MONTH)==today.get(Calendar.DAY_OF_MONTH)){
                equals = true;
            }
            return equals;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return equals;
    }  
    
    /** 
     * 判断是否为昨天
     * 传入的时间格式必须是yyyy-MM-dd HH:mm:ss的格式 
     */
    public static boolean isYesterday(String day) {  
        boolean equals = false;
        try {
            final Date date = dateFormat.parse(day);
            final Calendar yesterday = Calendar.getInstance();
            // Calendar.add rolls over month and year, so on 1 January yesterday is 31 December of
            // the year before.
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            final Calendar curDate = Calendar.getInstance();
            curDate.setTime(date);
            
            if (curDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                    && curDate.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
                    && curDate.get(Calendar.DAY_OF_MONTH) == yesterday
                            .get(Calendar.DAY_OF_MONTH)) {
                equals = true;
            }
            return equals;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return equals;
    }  
    
    public static String showIntervalTime(String dateText) {
        if(TextUtils.isEmpty(dateText)) {
            return "";
        }
        
        String retValue = "";
        try {
            final Date date = dateFormat.parse(dateText);
            final long curDate = System.currentTimeMillis();
            // Whole seconds between the parsed time and now. Each branch below uses a strict
            // greater-than, so a boundary value falls into the smaller unit. A future time or a
            // gap under one second matches no branch and leaves "".
            final long intervalTime = (curDate - date.getTime()) / 1000;
            
            // Over 30 days (2,592,000 seconds), the first ten characters of the input are shown,
            // which is the yyyy-MM-dd part.
            if(intervalTime > 60 * 60 * 24 * 30) {
                retValue = TextUtils.isEmpty(dateText) ? "" : dateText.substring(0, 10);
            }else if(intervalTime > 60 * 60 * 24) {
                // 200000 / 86400 = 2, giving "2天前". Exactly 86400 seconds is not greater than
                // 86400, so it shows "24小时前".
                final int dataNum = (int) (intervalTime / (60 * 60 * 24));
                retValue = dataNum + "天前";
            }else if(intervalTime > 60 * 60) {
                final int hNum = (int) (intervalTime / (60 * 60));
                retValue = hNum + "小时前";
            }else if(intervalTime > 60) {
                final int mNum = (int) (intervalTime / (60));
                retValue = mNum + "分钟前";
            }else if(intervalTime > 0) {
                // Exactly 60 seconds lands here as "60秒钟前".
                final int sNum = (int) (intervalTime); //秒
                retValue = sNum + "秒钟前";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        return retValue;
    }
    
    //判断时间状态
    public static String getTimeState(long time) {
        // time is in epoch milliseconds. Under a minute ago it shows seconds and under thirty
        // minutes it shows minutes. Anything older is labelled by calendar day, with a new
        // SimpleDateFormat for each pattern. For example, 300000 ms ago gives 300000/1000/60 = 5,
        // so "5分钟前".
        String timeStr = "";
        try {
            if (System.currentTimeMillis() - time < 1000 * 60) {
                // 如果是在一分钟以内
                timeStr = (System.currentTimeMillis() - time) / 1000 + "秒前";
            } else if (System.currentTimeMillis() - time < 1000 * 60 * 30) {
                // 如果是在半个小时以内
                timeStr = (System.currentTimeMillis() - time) / 1000 / 60 + "分钟前";
            } else {
                final Calendar today = Calendar.getInstance();
                final Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DAY_OF_MONTH, -1);
                final Calendar curDate = Calendar.getInstance();
                curDate.setTimeInMillis(time);

                if (curDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && curDate.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                        && curDate.get(Calendar.DAY_OF_MONTH) == today
                                .get(Calendar.DAY_OF_MONTH)) {
                    //今天
                    SimpleDateFormat sdf = new SimpleDateFormat("今天 HH:mm:ss");
                    timeStr = sdf.format(curDate.getTime());
                } else if (curDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                        && curDate.get(Calendar.MONTH) == yesterday.get(Calendar.MONTH)
                        && curDate.get(Calendar.DAY_OF_MONTH) == yesterday
                                .get(Calendar.DAY_OF_MONTH)) {
                    //昨天
                    SimpleDateFormat sdf = new SimpleDateFormat("昨天 HH:mm:ss");
                    timeStr = sdf.format(curDate.getTime());
                } else if(curDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm:ss");
                    timeStr = sdf.format(curDate.getTime());
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");
                    timeStr = sdf.format(curDate.getTime());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStr;
    }
}
