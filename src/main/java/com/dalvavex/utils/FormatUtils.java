/*
 * Turns raw numbers into display strings: timestamps into absolute or relative Chinese date text,
 * byte counts into sized strings with B/KB/M/G style units, seconds into clock or Chinese duration
 * text, and large counts into 万/亿 text. The date methods share four static SimpleDateFormat
 * instances built with the default locale and time zone. The relative-time path does its
 * calendar-day arithmetic in that same zone. The size formatters pick a unit by threshold and then
 * a String.format pattern, and computeFileSizeParts does the work behind formatFileSize,
 * formatFileSizeWithUnit and splitFileSize. String.format uses the default locale, so the decimal
 * separator may not be a dot.
 */
package com.dalvavex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.Formatter;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FormatUtils {

	/**
	 * Format templates for formatCountWithUnit and formatCountOneDecimal: countWan takes an
	 * integer argument through %1$d, while countWanFormat and countYi take a string that the
	 * calling method has already formatted.
	 */
	public class CountUnits {
		public static final String countWan = "%1$d万";
		public static final String countWanFormat = "%1$s万";
		public static final String countYi = "%1$s亿";
	}

	/**
	 * All four patterns format in the default time zone; startOfDay borrows hmFormat's zone so
	 * that its midnight arithmetic lines up with the text these produce.
	 */
	private static SimpleDateFormat hmFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

	/**
	 * Patterns applied to a float, e.g. 0.954 gives 0.95 under %.2f, 1.0 under %.1f and 1 under
	 * %.0f.
	 */
	private static final String oneDecimalFormat = "%.1f";
	private static final String twoDecimalFormat = "%.2f";
	private static final String zeroDecimalFormat = "%.0f";

	/**
	 * 把时间戳转换为日期字符
	 * 
	 * <br>
	 * <li>(当前系统年份相同) 07-01 09:12</li> <li>(当前系统年份不同) 2013-07-01 09:12</li>
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static String formatTimestamp(long timeStamp) {
		long sysCurrentTimeStamp = System.currentTimeMillis();
		// Only the four-digit years are compared: 2013-07-01 09:12 seen during 2013 prints 07-01
		// 09:12, and seen during 2014 prints 2013-07-01 09:12.
		String timeDate = yearFormat.format(timeStamp);
		String sysYearDate = yearFormat.format(sysCurrentTimeStamp);
		return timeDate.equals(sysYearDate) == true ? monthDayFormat.format(timeStamp) : fullDateFormat.format(timeStamp);
	}

	/**
	 * 把时间戳转换为日期字符
	 * 
	 * <br>
	 * <li>刚刚</li>
	 * <li>(1小时内) 50分钟前</li> <li>(当日) 7小时前</li> <li>(昨日内) 昨天 9:08</li>
	 * <li>(前天) 前天 19:08</li>
	 * <li>(前天以外,且当前系统年份相同) 07-01 09:12</li> <li>(前天以外,且当前系统年份不同) 2013-07-01
	 * 09:12</li>
	 * 
	 * @param relativeTimeStamp
	 * @return
	 */
	public static String formatRelativeTime(long relativeTimeStamp) {
		long nowTime = System.currentTimeMillis();
		// A stamp in the future gives a negative difference and falls into the first branch.
		long sub = nowTime - relativeTimeStamp;

		// 如果时间戳小于1分钟
		if (sub <= 60 * 1000) {
			return "刚刚";
		}

		// 如果时间戳小于1小时
		if (sub <= 60 * 60 * 1000) {
			// Integer division truncates: 119 seconds ago prints 1分钟前, and exactly one hour ago
			// still prints 60分钟前 because the test is <=.
			return sub / (60 * 1000) + "分钟前";
		}

		// 如果时间戳小于1天
		if (sub <= 24 * 60 * 60 * 1000) {
			// Also truncated, so 23h59m prints 23小时前 and exactly 24 hours prints 24小时前.
			return sub / (60 * 60 * 1000) + "小时前";
		}

		// Example: a stamp at 08:00 on the 1st seen at 10:00 on the 2nd is 26 hours back but one
		// date back, so it prints 昨天08:00.
		long days = daysBefore(relativeTimeStamp, nowTime);

		// 如果时间戳在昨天
		if (days <= 1) {
			// These branches count calendar dates. No space is put before the time.
			return "昨天" + hmFormat.format(relativeTimeStamp);
		}

		// 如果时间戳在前天
		if (days == 2) {
			// Two dates back, e.g. a stamp on the 1st seen on the 3rd.
			return "前天" + hmFormat.format(relativeTimeStamp);
		}

		// 其它情况处理
		String relativeDate = yearFormat.format(relativeTimeStamp);
		String currentDate = yearFormat.format(nowTime);
		return relativeDate.equals(currentDate) == true ? monthDayFormat.format(relativeTimeStamp) : fullDateFormat.format(relativeTimeStamp);
	}

	private static long daysBefore(long timeStamp, long now) {
		// Divides the gap between the two local midnights by one day in milliseconds and rounds,
		// so a 23- or 25-hour day around a daylight-saving change still counts as one.
		return Math.round((startOfDay(now) - startOfDay(timeStamp)) / (24.0 * 60 * 60 * 1000));
	}

	private static long startOfDay(long time) {
		// Clearing hour, minute, second and millisecond leaves local midnight of that date in
		// hmFormat's zone.
		Calendar day = Calendar.getInstance(hmFormat.getTimeZone());
		day.setTimeInMillis(time);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/**
	 * 提取字符串中的数字
	 * 
	 * @param sizeString
	 * @return
	 */
	public static String extractDigits(String sizeString) {
		// Keeps only ASCII 0 to 9 in their order and drops everything else, including a decimal
		// point: 1.5MB gives 15, and a string with no digits gives 0.
		StringBuilder sb = new StringBuilder();
		int dataLen = sizeString.length();
		for (int i = 0; i < dataLen; i++) {
			char data = sizeString.charAt(i);
			if (data >= '0' && data <= '9') {
				sb.append(data);
			} else {
				continue;
			}
		}

		if (sb.length() > 0) {
			return sb.toString();
		}

		return "0";
	}

	/**
	 * 文件大小格式化为带有两位小数的字符，例如: 1.20M
	 * 
	 * @param size
	 *            ,单位字节
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String formatSizeTwoDecimals(long size) {
		// Up to 1024 bytes prints bytes; up to 10 KiB prints whole KB by integer division, so 5000
		// gives 4KB; anything larger is shown in M, or in G once above 900 M, and never in KB.
		if (size <= 1024)
			return size + "B";
		else if (size <= 10 * 1024)
			return (size / 1024) + "KB";
		else {
			// Mebibytes as a float: 20000 bytes is about 0.019 and prints 0.02M; 1 GiB is 1024,
			// which is above 900, so it becomes 1.00G.
			float tmpVal = size * 1.0f / (1024 * 1024);
			String postFix = "M";
			if (tmpVal > 900.0f) {
				postFix = "G";
				tmpVal = tmpVal / 1024.0f;
			}

			String sizeString = "";
			// Every branch applies the same two-decimal pattern, so the output does not depend on
			// which range tmpVal falls in.
			if (tmpVal < 1) {
				sizeString = String.format("%.2f", tmpVal);
			} else if (tmpVal < 10) {
				// 小于10那么保留2位小数
				sizeString = String.format("%.2f", tmpVal);
			} else if (tmpVal < 100) {
				// 小于100那么保留2位小数
				sizeString = String.format("%.2f", tmpVal);
			} else {
				// 大于等于100那么保留2位小数
				sizeString = String.format("%.2f", tmpVal);
			}

			return sizeString + postFix;
		}
	}

	/**
	 * 文件大小格式化为带有一个小数点的字符，例如: 1.2M
	 * 
	 * @param size
	 *            ,单位字节
	 * @return
	 */
	public static String formatSizeOneDecimal(long size) {
		// Same unit thresholds as formatSizeTwoDecimals but with one decimal: 20000 bytes prints
		// 0.0M and 950 MiB prints 0.9G.
		if (size <= 1024)
			return size + "B";
		else if (size <= 10 * 1024)
			return (size / 1024) + "KB";
		else {
			float tmpVal = size * 1.0f / (1024 * 1024);
			String postFix = "M";
			if (tmpVal > 900.0f) {
				postFix = "G";
				tmpVal = tmpVal / 1024.0f;
			}

			String sizeString = "";
			if (tmpVal < 1) {
				sizeString = String.format(oneDecimalFormat, tmpVal);
			} else if (tmpVal < 10) {
				// 小于10那么保留1位小数
				sizeString = String.format(oneDecimalFormat, tmpVal);
			} else if (tmpVal < 100) {
				// 小于100那么保留1位小数
				sizeString = String.format(oneDecimalFormat, tmpVal);
			} else {
				// 大于等于100那么保留1位小数
				sizeString = String.format(oneDecimalFormat, tmpVal);
			}

			return sizeString + postFix;
		}
	}

	/**
	 * 文件大小格式化, 小数位数随数值大小递减, 例如: 1.23M, 10.2M, 100G
	 * 
	 * @param size
	 *            ,单位字节
	 * @return
	 */
	public static String formatSizeAdaptive(long size) {
		// Same unit thresholds; the number of decimals drops as the value grows: 5 MiB prints
		// 5.00M, 50 MiB prints 50.0M, 150 MiB prints 150M and 950 MiB prints 0.93G.
		if (size <= 1024)
			return size + "B";
		else if (size <= 10 * 1024)
			return (size / 1024) + "KB";
		else {
			float tmpVal = size * 1.0f / (1024 * 1024);
			String postFix = "M";
			if (tmpVal > 900.0f) {
				postFix = "G";
				tmpVal = tmpVal / 1024.0f;
			}

			String sizeString = "";
			if (tmpVal < 1) {
				sizeString = String.format(twoDecimalFormat, tmpVal);
			} else if (tmpVal < 10) {
				// 小于10那么保留2位小数
				sizeString = String.format(twoDecimalFormat, tmpVal);
			} else if (tmpVal < 100) {
				// 小于100那么保留1位小数
				sizeString = String.format(oneDecimalFormat, tmpVal);
			} else {
				// 大于等于100那么不需要保留小数
				sizeString = String.format(zeroDecimalFormat, tmpVal);
			}

			return sizeString + postFix;
		}
	}

	/**
	 * 视频时间格式化
	 * 
	 * @param seconds
	 *            ,单位秒
	 * @return
	 */
	public static String formatDuration(int seconds) {
		// Hours are not wrapped, so 90000 seconds prints 25:00:00; 3725 prints 01:02:05, and 125
		// prints 02:05 because the hour field appears only when it is non-zero.
		int second = seconds % 60;
		int minute = (seconds / 60) % 60;
		int hour = seconds / 3600;

		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}

		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 时间格式化
	 * 
	 * @param seconds
	 *            ,单位秒
	 * @return
	 */
	public static String formatSeconds(int seconds) {
		String rs = "";
		// Only values strictly above one day give 超过一天, so exactly 86400 still prints 24小时0分0秒;
		// negative input reaches the seconds branch and prints e.g. -5秒.
		if (seconds > 86400) {
			rs = "超过一天";
		} else if (seconds < 60) {
			rs = seconds + "秒";
		} else if (seconds < 3600) {
			int m = seconds / 60;
			int s = seconds % 60;
			rs = m + "分" + s + "秒";
		} else {
			// [1,24]小时
			int h = seconds / 3600;
			// Minutes come from the remainder within the hour: 3725 gives 1小时2分5秒.
			int m = (seconds % 3600) / 60;
			int s = seconds % 60;
			rs = h + "小时" + m + "分" + s + "秒";
		}
		return rs;
	}

	/**
	 * 带“万”与“亿”后缀，“万”取整数，“亿”保留2位小数
	 * 
	 * @param count
	 * @param wanFormat
	 * @param yiFormat
	 * @return
	 */
	public static String formatCountWithUnit(long count, String wanFormat, String yiFormat) {
		String rst = "";
		if (count < 10000) {
			rst = String.valueOf(count);
		} else if (count >= 10000 && count < 100000000) {
			// Integer division truncates to whole 万: 123456 gives 12, so wanFormat must consume a
			// long, e.g. CountUnits.countWan.
			long wanCount = count / 10000;
			rst = String.format(wanFormat, wanCount);
		} else {
			// Float division rounded to two decimals: 123456789 gives 1.23, which is passed to
			// yiFormat as a string, e.g. CountUnits.countYi.
			String yiCount = String.format("%.2f", count * 1.0f / (10000 * 10000));
			rst = String.format(yiFormat, yiCount);
		}

		return rst;
	}

	/**
	 * 带“万”与“亿”后缀，“万”保留1位小数，“亿”保留2位小数
	 * 
	 * @param count
	 * @param wanFormat
	 * @param yiFormat
	 * @return
	 */
	public static String formatCountOneDecimal(long count, String wanFormat, String yiFormat) {
		String rst = "";
		if (count < 10000) {
			rst = String.valueOf(count);
		} else if (count >= 10000 && count < 100000000) {
			// One decimal of 万 passed as a string: 123456 gives 12.3, so wanFormat here must take
			// %s, e.g. CountUnits.countWanFormat.
			String countStr = String.format("%.1f", count * 1.0f / 10000);
			rst = String.format(wanFormat, countStr);
		} else {
			String yiCount = String.format("%.2f", count * 1.0f / (10000 * 10000));
			rst = String.format(yiFormat, yiCount);
		}

		return rst;
	}

	/**
	 * 
	 * 文件大小格式化，强制保留2位小数，例如: 10.23MB, 1.22GB, 99.88KB
	 * 
	 * @param context
	 * @param size
	 * @return
	 */
	public static String formatFileSize(Context context, long size) {
		// Full unit names and two decimals in every range, e.g. 1000000 bytes gives 0.95MB.
		return formatFileSizeWithUnit(context, size, false);
	}

	public static String formatSystemFileSize(Context context,
			long size) {
		// Android's Formatter picks the unit and produces localized text; the replace then removes
		// every letter B anywhere in it and keeps the space before the unit.
		String rst = Formatter.formatFileSize(context, size);
		rst = rst.replaceAll("B", ""); // 21.42 MB -> 21.42 M
		return rst;
	}

	/**
	 * 
	 * 文件大小格式化，例如: 10.23MB, 1.22GB, 99.88KB
	 * 
	 * @param context
	 * @param size
	 * @param needPlus
	 *            是否使用简写单位(K/M/G...)并减少小数位
	 * @return
	 */
	public static String formatFileSizeWithUnit(Context context, long size, boolean needPlus) {
		// Number and unit are joined with no space between them.
		Pair<String, String> sizeAndUnit = computeFileSizeParts(size, needPlus);
		return sizeAndUnit.first + sizeAndUnit.second;
	}
	/**
	 * 
	 * 分别返回格式化后文件的大小和单位，方便采用不同字体设置
	 * 
	 * @param size
	 * @return {@link Pair}[size, unit]
	 */
	public static Pair<String, String> splitFileSize(long size) {
		// Returns the parts separately, with full unit names and two decimals.
		return computeFileSizeParts(size, false);
	}

	/**
	 * Divides by 1024 each time the value exceeds 900, for at most five steps ending at P/PB.
	 * Example: 1000000 bytes passes 900 twice, becoming 976.56 KB and then 0.95 MB.
	 */
	public static Pair<String, String> computeFileSizeParts(long size, boolean needPlus) {
		// A size of 900 or less, including zero or a negative size, stays in B but still gets
		// decimals: 512 gives 512.00 without needPlus and 512 with it.
		String unit = "B";
		float tmpSize = size;

		if (tmpSize > 900) {
			unit = needPlus ? "K" : "KB";
			tmpSize /= 1024;
		}

		if (tmpSize > 900) {
			unit = needPlus ? "M" : "MB";
			tmpSize /= 1024;
		}

		if (tmpSize > 900) {
			unit = needPlus ? "G" : "GB";
			tmpSize /= 1024;
		}

		if (tmpSize > 900) {
			unit = needPlus ? "T" : "TB";
			tmpSize /= 1024;
		}

		if (tmpSize > 900) {
			unit = needPlus ? "P" : "PB";
			tmpSize /= 1024;
		}
		// Values below 1 keep two decimals. With needPlus, values from 1 to under 100 keep one
		// decimal and values of 100 or more keep none; without needPlus, two decimals are used
		// throughout. Example: 150000000 bytes is 143.05 MB, giving 143 and M with needPlus, or
		// 143.05 and MB without.
		String digitString = "";
		if (tmpSize < 1) {
			digitString = String.format(twoDecimalFormat, tmpSize);
		} else if (tmpSize < 100) {
			digitString = String.format(needPlus ? oneDecimalFormat : twoDecimalFormat, tmpSize);
		} else {
			digitString = String.format(needPlus ? zeroDecimalFormat : twoDecimalFormat, tmpSize);
		}
		return new Pair<String, String>(digitString, unit);
	}
}
