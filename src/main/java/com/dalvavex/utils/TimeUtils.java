package com.dalvavex.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Format the time text in milliseconds with the given date format.
	 * @param milliStr  The time text in milliseconds
	 * @param format  The format of date time text, "yyyy-MM-dd HH:mm:ss" when empty
	 * @return The formatted date time text
	 */
	public static String formatMillis(String milliStr, String format) {
		// The literal text "null" counts as missing, like null or empty, and gives "". Any other
		// non-numeric text makes Long.valueOf throw NumberFormatException.
		if (milliStr == null || milliStr.isEmpty() || milliStr.equals("null")) {
			return "";
		}

		if (format == null || format.isEmpty()) {
			format = "yyyy-MM-dd HH:mm:ss";
		}

		// The pattern is applied in the default locale and default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(Long.valueOf(milliStr)));
	}

	/**
	 * @param time  The time text
	 * @param format  The format of date time text
	 * @return The time text in milliseconds
	 */
	public static String parseToMillis(String time, String format) {
		// Any failure, including null input or text that does not match the pattern, is printed
		// and gives "" instead of an exception.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return String.valueOf(sdf.parse(time).getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public static String nowAsString() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static long nowMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Returns the start of day time in milliseconds.
	 *
	 * @param add
	 * <br>add == 0: return this day
	 * <br>add == -1: return last day
	 * <br>add == 1: return next day
	 */
	public static long dayStartMillis(int add) {
		// The day is shifted before the time fields are zeroed, in the default time zone. For
		// example, add = -1 at 15:30 gives yesterday 00:00:00.000.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, add);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}

    /**
     * Format the time text to the relative time:<br>
     *
     *
     * @param time The time text
     * @return The formatted time text in string format
     */
    public static String formatRelativeTime(String time) {
        String formattedTimeStr = "";
        try {
            long now = System.currentTimeMillis();
            long min = (now - Long.parseLong(time)) / (1000 * 60);
			long hourFromToday = (now - dayStartMillis(0)) / (1000 * 60 * 60);
			long hourFromYesterday = (now - dayStartMillis(-1)) / (1000 * 60 * 60);

            // Under 2 minutes gives "刚刚", and 2 to 59 minutes gives e.g. "5分钟前". From 60 minutes
            // on, a date is shown. A future time gives a negative minute count and also lands in
            // the first branch.
            if (min < 2) {
				formattedTimeStr = "刚刚";
            } else if (min / 60 < 1) {
                formattedTimeStr = min + "分钟前";
            } else {

                Date dt = new Date(Long.parseLong(time));

                Date nowDate = new Date();
                int currentYear = nowDate.getYear();
                String strFormat = null;
                SimpleDateFormat sdf;
                // The year is left out only when the time falls in the same calendar year as now.
                if (dt.getYear() - currentYear == 0) {
                    strFormat = "MM-dd HH:mm";
                    sdf = new SimpleDateFormat(strFormat,
							Locale.CHINA);
                } else {
                    strFormat = "yyyy-MM-dd HH:mm";
                    sdf = new SimpleDateFormat(strFormat,
							Locale.CHINA);
                }
                formattedTimeStr = sdf.format(dt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedTimeStr;
    }

	public static String formatTodayOrDate(){

		SimpleDateFormat sdf;
		long now = System.currentTimeMillis();
		if (DateUtils.isToday(now)){
			sdf = new SimpleDateFormat("HH:mm");
		} else {
			sdf = new SimpleDateFormat("yy-MM-dd");
		}

		return sdf.format(new Date(now));
	}

}
