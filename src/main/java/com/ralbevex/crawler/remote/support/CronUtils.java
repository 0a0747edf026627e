/*
 * Turns a cron expression into localized readable text. getReadableCron splits on single spaces,
 * skips the first field, and renders hours, minutes, day of month, day of week and month of year
 * in that order, joined by "$". For "*", each field helper prints the translated "all" text or,
 * for minutes, a fixed interval. Otherwise it either recognizes an evenly spaced list as "every n"
 * or collapses the list into ranges with simplode before turning numbers into names. Every message
 * lookup goes through the TranslatorUtil with the same one-element argument array.
 */
package com.ralbevex.crawler.remote.support;

import java.util.Calendar;

/**
 * This class is used to convert the cron expression to the readable format.
 *
 */
public class CronUtils {

    private TranslatorUtil translatorUtil;
    private Object[] args;


    public CronUtils(TranslatorUtil transUtil ){
        this.translatorUtil =  transUtil;
        // The same one-element argument array is passed to every message lookup in this class.
        args = new Object[] { "" };
    }

    /*
     * gets the readable cron. The parts of the result are separated with the $ symbol.
     */
    public String getReadableCron(String cronExpression) {
        // Fields must be separated by exactly one space and at least six must exist, otherwise the
        // indexing below throws. For example, "0 30 2 * * 1" gives minute 30, hour 2, every day of
        // month and month, and day of week 1.
        String[] time = cronExpression.split(" ");
        String min = time[1];
        String hrs = time[2];
        String dom = time[3];
        String moy = time[4];
        String dow = time[5];
        StringBuilder strBuild = new StringBuilder();
        strBuild.append(getHrs(hrs));
        strBuild.append("$");
        strBuild.append(getMin(min));
        strBuild.append("$");
        strBuild.append(getDom(dom));
        strBuild.append("$");
        strBuild.append(getDow(dow));
        strBuild.append("$");
        strBuild.append(getMoy(moy));
        String retStr = strBuild.toString();
        return retStr;
    }

    private String getMoy(String moy) {
        if (moy.equals("*")) {
            moy = translatorUtil.getFormattedMessage("sc.calender.all",args);

        } else {
            // Month numbers are one-based, since getMonthofYear subtracts one. For example,
            // "1,3,4,5" becomes "1,3-5" and then "January, March-May", with the hyphen kept
            // between names.
            moy = simplode(moy, 0, 0);
            String[] moyArr = moy.split(",");
            moy = "";
            for (String moyarr : moyArr) {
                if (moyarr.contains("-")) {
                    String[] split = moyarr.split("-");
                    String val = "";
                    for (String string : split) {
                        val += getMonthofYear(Integer.parseInt(string)) + "-";
                    }
                    val = val.substring(0, val.length() - 1) + ", ";
                    moy += val;

                } else {
                    moy += getMonthofYear(Integer.parseInt(moyarr)) + ", ";
                }

            }

            // Drops the trailing ", " left by the loop.
            moy = moy.substring(0, moy.length() - 2);
        }
        return moy;
    }

    private String getDow(String dow) {
        if (dow.equals("*") || dow.equals("?")) {
            dow = translatorUtil.getFormattedMessage("sc.calender.all",args);

        } else {
            // Day numbers index from 0 for Sunday to 6 for Saturday in getDayOfWeek, so values
            // must stay within that range.
            dow = simplode(dow, 0, 0);
            String[] dowArr = dow.split(",");
            dow = "";
            for (String dowarr : dowArr) {
                if (dowarr.contains("-")) {
                    String[] split = dowarr.split("-");
                    String val = "";
                    for (String string : split) {
                        val += getDayOfWeek(Integer.parseInt(string)) + "-";
                    }
                    val = val.substring(0, val.length() - 1) + ", ";
                    dow += val;

                } else {
                    dow += getDayOfWeek(Integer.parseInt(dowarr)) + ", ";
                }

            }

            dow = dow.substring(0, dow.length() - 2);
        }
        return dow;
    }

    private String getDom(String dom) {
        if (dom.equals("*") || dom.equals("?")) {
            dom = translatorUtil.getFormattedMessage("sc.calender.all",args);
        } else {
            dom = simplode(dom, 0, 0);
            String[] domArr = dom.split(",");
            dom = "";
            for (String domarr : domArr) {
                dom += domarr + ", ";
            }
            dom = dom.substring(0, dom.length() - 2);
        }

        // The "of each selected month" text is added in both branches, including when the field is
        // "*" or "?".
        dom += " "+translatorUtil.getFormattedMessage("sc.calender.message.of_each_selected_month",args);
        return dom;
    }

    private String getMin(String min) {

        // A "*" minute field is shown with the fixed number 5 as its interval.
        if (min.equals("*")) {

            min = "";
            min = translatorUtil.getFormattedMessage("sc.calender.message.every",args)+" ";
            min += 5+" "+translatorUtil.getFormattedMessage("sc.calender.minutes",args);

        } else {
            // A list spread evenly over 60 minutes is shown as an interval. For example,
            // "0,15,30,45" gives 15 and reads as every 15 minutes.
            int n = getInterval(min, 0, 60);
            if (n != 0) {
                min = "";
                min = translatorUtil.getFormattedMessage("sc.calender.message.every",args)+" ";
                min += n+" "+translatorUtil.getFormattedMessage("sc.calender.minutes",args);
            }

            else{
                min = simplode(min, 0, 0);
                String[] minArr = min.split(",");
                min = "";

                // Explicit minutes follow the minutes label as zero-padded ":MM" items, so "5,30"
                // becomes the label followed by ":05, :30".
                min = " "+translatorUtil.getFormattedMessage("sc.calender.minutes",args);
                for (String minarr : minArr) {
                    int curr = Integer.parseInt(minarr);
                    if(curr<10)
                        min += ":0"+curr + ", ";
                    else
                        min += ":"+curr + ", ";
                }
                min = min.substring(0, min.length() - 2);
            }
        }
        min += " "+translatorUtil.getFormattedMessage("sc.calender.message.of_each_selected_hour",args) ;
        return min;
    }

    private String getHrs(String hrs) {

        if (hrs.equals("*")) {
            hrs = "";
            hrs = translatorUtil.getFormattedMessage("sc.calender.all",args);

        } else {
            // Over 24 hours, "0,6,12,18" is an interval of 6 and reads as every 6 hours. Any other
            // list is only collapsed into numeric ranges.
            int n = getInterval(hrs, 0, 24);

            if (n != 0) {
                hrs = "";
                hrs = translatorUtil.getFormattedMessage("sc.calender.message.every",args)+ " ";
                hrs += n+" "+translatorUtil.getFormattedMessage("sc.calender.hours",args);
            }

            else{
                hrs = simplode(hrs, 0, 0);

            }
        }

        return hrs;
    }

    private String getDayOfWeek(int dow) {
        String ret = "";
        String[] strDays = new String[] {
                translatorUtil.getFormattedMessage("sc.calender.day.sunday", args),
                translatorUtil.getFormattedMessage("sc.calender.day.monday",args),
                translatorUtil.getFormattedMessage("sc.calender.day.tuesday",args),
                translatorUtil.getFormattedMessage("sc.calender.day.wednesday",args),
                translatorUtil.getFormattedMessage("sc.calender.day.thursday",args),
                translatorUtil.getFormattedMessage("sc.calender.day.friday",args),
                translatorUtil.getFormattedMessage("sc.calender.day.saturday",args)};
        ret = strDays[dow];
        return ret;
    }

    private String getMonthofYear(int moy) {
        String ret = "";
        String[] strDays = new String[] {
                translatorUtil.getFormattedMessage("sc.calender.month.january",args),
                translatorUtil.getFormattedMessage("sc.calender.month.february",args),
                translatorUtil.getFormattedMessage("sc.calender.month.march",args),
                translatorUtil.getFormattedMessage("sc.calender.month.april",args),
                translatorUtil.getFormattedMessage("sc.calender.month.may",args),
                translatorUtil.getFormattedMessage("sc.calender.month.june",args),
                translatorUtil.getFormattedMessage("sc.calender.month.july",args),
                translatorUtil.getFormattedMessage("sc.calender.month.august",args),
                translatorUtil.getFormattedMessage("sc.calender.month.september",args),
                translatorUtil.getFormattedMessage("sc.calender.month.october",args),
                translatorUtil.getFormattedMessage("sc.calender.month.november",args),
                translatorUtil.getFormattedMessage("sc.calender.month.december",args) };
        ret = strDays[moy - 1];
        return ret;
    }

    private String getAMPM(int hr) {

        String ret;
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(Calendar.HOUR_OF_DAY, hr);
        // Calendar.HOUR gives 0 for both midnight and noon, which is shown as 12. For example, 13
        // becomes 1 with the PM suffix.
        int hour = rightNow.get(Calendar.HOUR);
        if (hour == 0)
            hour = 12;
        if (rightNow.get(Calendar.AM_PM) == 0)
            ret = hour+translatorUtil.getFormattedMessage("sc.calender.hours_am",args);
        else
            ret =hour+translatorUtil.getFormattedMessage("sc.calender.hours_pm",args);
        return ret;
    }

    /**
     * Returns the spacing when the values form an arithmetic sequence that fills the span exactly,
     * else 0. It needs at least two values and a count that divides the span, and the first value
     * must be below the spacing. Trace: "10,40" over 60 gives factor 30 and offset 10; 40 equals
     * 1*30+10, so it returns 30. "0,20" fails because 60 is not divisible into a spacing that
     * matches 20.
     */
    private int getInterval(String arr, int min, int max) {
        String[] array = arr.split(",");
        if (array.length < 2 || ((max - min) % array.length) != 0) {
            return 0;
        }
        int sz = array.length;
        int factor = ((max - min) / sz);

        int offset = Integer.parseInt(array[0]);
        if (offset >= factor) {
            return 0;
        }
        for (int i = 1; i < sz; i++) {

            if (Integer.parseInt(array[i]) != (i * factor + offset)) {
                return 0;
            }

        }
        return factor;

    }

    /*
     * Collapses consecutive values of a comma separated list into ranges, e.g. "1,2,3,5" to "1-3,5".
     */
    private String simplode(String arr, int offset, int factor) {
        String retstr = "";

        String[] array = arr.split(",");
        if (array.length == 0) {
            return retstr;
        }
        // A non-positive offset becomes 0 and a factor below 1 becomes 1, so the calls here with
        // 0, 0 leave values unchanged.
        if ((offset == 0) || (offset < 0)) {
            offset = 0;
        }
        if ((factor == 0) || (factor < 1)) {
            factor = 1;
        }

        int prev = Integer.parseInt(array[0]) * factor + offset;
        int rangestart = -1;
        retstr += prev;

        for (int i = 1; i < array.length; i++) {
            int curr = Integer.parseInt(array[i]) * factor + offset;

            // rangestart marks an open run of consecutive values; when the run breaks, it is
            // closed with "-prev". Trace for "1,2,3,5": 2 opens the run at 1, 3 continues it, and
            // 5 breaks it, giving "1-3,5".
            if ((curr - 1) == prev) {
                if (rangestart < 0)
                    rangestart = prev;
            } else if (rangestart < 0){
                retstr += ("," + curr);
            }
            else {
                retstr += "-" + prev + "," + curr;
                rangestart = -1;
            }

            prev = curr;
        }
        // Closes a run that reaches the end of the list, so "4,5,6" gives "4-6".
        if (rangestart >= 0) {
            retstr += ("-" + prev);
        }

        return retstr;
    }
}
