/*
 * Turns a timestamp into a grouping label: today, this week, this month, or a year/month string,
 * tested in that order.
 */
package com.valsadex.funny.editimagesingleselector.util;

import android.content.Context;

import com.valsadex.funny.editimagesingleselector.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类的封装
 */
public final class DateLabelUtils {

    /**
     * Compares against the current time in the default zone; because the week test runs before the
     * month test, a time in this week but in the previous month still gets the week label.
     */
    public static String getDateLabel(Context context, long time) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        Calendar whenTaken = Calendar.getInstance();
        whenTaken.setTimeInMillis(time);

        if (isSameDay(now, whenTaken)) {
            return context.getResources().getString(R.string.today);
        } else if (isSameWeek(now, whenTaken)) {
            return context.getResources().getString(R.string.week);
        } else if (isSameMonth(now, whenTaken)) {
            return context.getResources().getString(R.string.month);
        } else {
            Date date = new Date(time);
            return new SimpleDateFormat("yyyy/MM").format(date);
        }
    }

    private static boolean isSameDay(Calendar now, Calendar whenTaken) {
        return now.get(Calendar.YEAR) == whenTaken.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == whenTaken.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameWeek(Calendar now, Calendar whenTaken) {
        // Two times share a week when their week-start days match by year and day of year.
        return isSameDay(startOfWeek(now), startOfWeek(whenTaken));
    }

    private static Calendar startOfWeek(Calendar c) {
        Calendar start = (Calendar) c.clone();
        // Reading a field makes the calendar recompute before the set, so DAY_OF_WEEK is resolved
        // within the current week.
        start.get(Calendar.DAY_OF_WEEK);
        start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
        return start;
    }

    private static boolean isSameMonth(Calendar now, Calendar whenTaken) {
        return now.get(Calendar.YEAR) == whenTaken.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == whenTaken.get(Calendar.MONTH);
    }

}
