/*
 * Turns a timestamp in milliseconds into a short label for a message box by comparing it with the
 * current time. A date on today's day of the current year and month gets an hour or minute count
 * with a resource suffix, or the Thecurrent string when the count is small. Any other date is
 * printed as year-month-day hour:minute. getHours maps an hour of day to one of three period
 * strings.
 */
package utils;

import android.content.Context;

import com.touchyo.R;

import java.util.Calendar;

/**
 * 消息框的日期
 */
public class MessageDataText {

    private Context context;

    public MessageDataText(Context context) {
        super();
        this.context = context;
    }

    /**
     * 时间格式处理
     */
    public String getTimeFormat(long date) {

        String time = "";

        // Despite the names, the "original" values hold the present time and the "current" values
        // hold the given date.
        Calendar mycalendar = Calendar.getInstance();
        int originalyear = mycalendar.get(Calendar.YEAR);
        int originalmonth = mycalendar.get(Calendar.MONTH);
        int originalday = mycalendar.get(Calendar.DAY_OF_MONTH);
        int originalhour = mycalendar.get(Calendar.HOUR_OF_DAY);
        int originalminute = mycalendar.get(Calendar.MINUTE);

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(date);
        int currentyear = currentTime.get(Calendar.YEAR);
        int currentmonth = currentTime.get(Calendar.MONTH);
        int currentday = currentTime.get(Calendar.DAY_OF_MONTH);
        int currenthour = currentTime.get(Calendar.HOUR_OF_DAY);
        int currentminutr = currentTime.get(Calendar.MINUTE);

        // Only year and month are compared here, and the day is checked next, so any other day of
        // this month falls through to the dated format.
        if (originalyear == currentyear & originalmonth == currentmonth) {
            if (originalday == currentday) {
                // Example: now 15:20 and date 13:50 give 15 - 13 = 2, shown as 2 followed by the
                // Hour string, with the minutes ignored.
                if ((originalhour - currenthour) > 0) {
                    time = String.format(
                            "%s%s",
                            originalhour - currenthour,
                            context.getString(R.string.Hour));
                } else {
                    // Reached when the hours match or the date's hour is later. Now 15:20 with
                    // date 15:17 gives 3, which is under 5, so the Thecurrent string is returned.
                    if ((originalminute - currentminutr) < 5) {
                        time = context.getString(R.string.Thecurrent);
                    } else {
                        // Example: now 15:20 with date 15:05 gives 15 followed by the Minutesago
                        // string.
                        time = String.format(
                                "%s%s",
                                originalminute - currentminutr,
                                context.getString(R.string.Minutesago));
                    }

                }

            } else {
                // Calendar months start at 0, hence the + 1. No zero padding is added, so March 9
                // at 8:05 prints as the year followed by -3-9 8:5.
                time = String.format(
                        "%s-%s-%s %s:%s",
                        currentyear,
                        currentmonth + 1,
                        currentday,
                        currenthour,
                        currentminutr);
            }

        } else {
            time = String.format(
                    "%s-%s-%s %s:%s",
                    currentyear,
                    currentmonth + 1,
                    currentday,
                    currenthour,
                    currentminutr);
        }

        return time;

    }

    /**
     * 根据时间获取对应的时间段
     */
    private String getHours(int hour) {
        String hours = "";
        // Hours 6 to 11 give message_hour_am and 12 to 18 give message_hour_pm. Hours 0 to 5 and
        // 19 to 23 give message_hour_night.
        if (hour >= 6 && hour < 12) {
            hours = context.getString(R.string.message_hour_am);
        } else if (hour >= 12 && hour < 19) {
            hours = context.getString(R.string.message_hour_pm);
        } else {
            hours = context.getString(R.string.message_hour_night);
        }
        return hours;

    }

}
