/*
 * Formats timestamps and durations into short Chinese display strings for lists and call records.
 * The relative-day methods all call getPriDay to get today's local midnight. They measure how many
 * seconds a timestamp lies before that midnight: zero or less means today, up to one day means
 * yesterday (昨天), up to two days means the day before (前天), otherwise a full date. The call-time
 * methods split a second count into hours, minutes and seconds, and callTimeMinuteHanzi turns
 * elapsed time since a millisecond timestamp into an "ago" phrase.
 */
package com.elrara.call.comm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
	/**
	 * 根据给定的时间戳显示可读的时间
	 * 
	 * @param date
	 *            时间戳
	 * @return
	 */
	public static String displayTime(long date) {
		SimpleDateFormat mh = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm:ss");
		String d;
		long sec = System.currentTimeMillis();
		// getPriDay gives the start of the current day in the default timezone.
		long midnight = getPriDay(new Date(sec)).getTime();
		// Integer division truncates toward zero, so a time less than one second before midnight
		// gives q = 0 and is shown as a time of day; future timestamps also land in the first
		// branch.
		long q = (midnight - date) / 1000;
		if (q <= 0) {
			d = hm.format(date);
		} else if (q > 0 && q <= 1 * 24 * 60 * 60) {
			d = "昨天";
		} else if (q > 1 * 24 * 60 * 60 && q <= 2 * 24 * 60 * 60) {
			d = "前天";
		} else {
			d = mh.format(date);
		}
		return d;
	}

	public static String displayTime_dudu(long date) throws ParseException {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		// For year Y the short MM-dd form is used only from Y-01-01 up to before Y+1-01-01;
		// other dates show the year.
		long year = Calendar.getInstance().get(Calendar.YEAR);
		String date22 = year + "-01-01";
		String date33 = year + 1 + "-01-01";
		// Both bounds are parsed in the default timezone, matching the local midnight used below.
		Date time22 = myFormatter.parse(date22);
		Date time33 = myFormatter.parse(date33);
		long q222 = time22.getTime();
		long q333 = time33.getTime();

		// The chosen pattern is used only for dates older than the day before yesterday.
		SimpleDateFormat mh;
		if (q222 <= date && date < q333) {
			mh = new SimpleDateFormat("MM-dd");
		} else {
			mh = new SimpleDateFormat("yyyy-MM-dd");
		}
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		String d;
		long sec = System.currentTimeMillis();
		long midnight = getPriDay(new Date(sec)).getTime();
		long q = (midnight - date) / 1000;
		if (q <= 0) {
			d = hm.format(date);
		} else if (q > 0 && q <= 1 * 24 * 60 * 60) {
			d = "昨天";
		} else if (q > 1 * 24 * 60 * 60 && q <= 2 * 24 * 60 * 60) {
			d = "前天";
		} else {
			d = mh.format(date);
		}
		return d;
	}

	/**
	 * 将长时间格式时间转换为字符串 yyyy年MM月dd日
	 * 
	 * @param currentTime
	 * @return
	 */
	public static String longToDate(long currentTime) {
		SimpleDateFormat mh = new SimpleDateFormat("yyyy年MM月dd日");
		Date mDate = new Date(currentTime);
		String time = mh.format(mDate);
		return time;
	}

	/**
	 * 将长时间格式时间转换为字符串 yyyy-MM-dd HH:mm
	 * 
	 * @param currentTime
	 * @return
	 */
	public static String longToDate_(long currentTime) {
		SimpleDateFormat mh = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date mDate = new Date(currentTime);
		String time = mh.format(mDate);
		return time;
	}

	/**
	 * 根据给定的时间戳显示可读的时间（带星期）
	 * 
	 * @param date
	 *            时间戳
	 * @return
	 */
	public static String displayTime_(long date) {
		SimpleDateFormat mh = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		String d;
		long sec = System.currentTimeMillis();
		// 当天零点的毫秒数
		long midnight = getPriDay(new Date(sec)).getTime();
		// 距当天零点的秒数
		long q = (midnight - date) / 1000;
		if (q <= 0) {
			d = hm.format(date);
		} else if (q > 0 && q <= 1 * 24 * 60 * 60) {
			// getWeekDay already ends with two spaces, e.g. "昨天  周一  14:05"; today's entries get
			// only the time.
			d = "昨天" + "  " + getWeekDay(date) + hm.format(date);
		} else if (q > 1 * 24 * 60 * 60 && q <= 2 * 24 * 60 * 60) {
			d = "前天" + "  " + getWeekDay(date) + hm.format(date);
		} else {
			d = mh.format(date) + "  " + getWeekDay(date) + hm.format(date);
		}
		return d;
	}

	public static String displayTime_msg(long date) {
		SimpleDateFormat mh = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		String d;
		long sec = System.currentTimeMillis();
		// 当天零点的毫秒数
		long midnight = getPriDay(new Date(sec)).getTime();
		// 距当天零点的秒数
		long q = (midnight - date) / 1000;
		if (q <= 0) {
			d = hm.format(date);
		} else if (q > 0 && q <= 1 * 24 * 60 * 60) {
			// Yesterday and the day before show only the word and two spaces, with no time.
			d = "昨天" + "  ";
		} else if (q > 1 * 24 * 60 * 60 && q <= 2 * 24 * 60 * 60) {
			d = "前天" + "  ";
		} else {
			d = mh.format(date);
		}
		return d;
	}

	public static String getWeekDay(long n) {
		String result = "";
		String weekDay = "";
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		try {
			// Formatting to yyyyMMdd and parsing back gives that day's local midnight, from which
			// Calendar reads the weekday.
			Date date = f.parse(f.format(n));
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Calendar numbers Sunday as 1 through Saturday as 7.
			switch (c.get(Calendar.DAY_OF_WEEK)) {
			case 1:
				weekDay = "周日";
				break;
			case 2:
				weekDay = "周一";
				break;
			case 3:
				weekDay = "周二";
				break;
			case 4:
				weekDay = "周三";
				break;
			case 5:
				weekDay = "周四";
				break;
			case 6:
				weekDay = "周五";
				break;
			case 7:
				weekDay = "周六";
				break;
			}
			result = weekDay + "  ";

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通话时间
	 * 
	 * @param seconds
	 * @return
	 */
	public static String callTime(int seconds) {
		StringBuffer sb = new StringBuffer();
		// Example: 3725 gives hour 1, minute 62 - 60 = 2, second 5, so "01:02:05"; hours of 100 or
		// more print in full.
		int hour = (int) (seconds / 3600);
		int minute = (int) (seconds / 60 - hour * 60);
		int second = seconds - (hour * 3600) - (minute * 60);
		if (hour < 10) {
			sb.append("0" + hour + ":");
		} else {
			sb.append(hour + ":");
		}
		if (minute < 10) {
			sb.append("0" + minute + ":");
		} else {
			sb.append(minute + ":");
		}
		if (second < 10) {
			sb.append("0" + second);
		} else {
			sb.append(second);
		}
		return sb.toString();
	}

	public static String callTimeMinute(int seconds) {
		StringBuffer sb = new StringBuffer();
		int hour = (int) (seconds / 3600);
		int minute = (int) (seconds / 60 - hour * 60);
		int second = seconds - (hour * 3600) - (minute * 60);
		// Zero hours are left out, and zero minutes when there are no hours: 65 gives "01:05" and 5 gives "05".
		if (hour > 0 && hour < 10) {
			sb.append("0" + hour + ":");
		} else if (hour > 0) {
			sb.append(hour + ":");
		}
		// With hours present, zero minutes still print: 3605 gives "01:00:05".
		if ((hour > 0 || minute > 0) && minute < 10) {
			sb.append("0" + minute + ":");
		} else if (minute > 0) {
			sb.append(minute + ":");
		}
		if (second < 10) {
			sb.append("0" + second);
		} else {
			sb.append(second);
		}
		return sb.toString();
	}

	public static String callTimeHanzi(int seconds) {
		StringBuffer sb = new StringBuffer();
		int hour = (int) (seconds / 3600);
		int minute = (int) (seconds / 60 - hour * 60);
		int second = seconds - (hour * 3600) - (minute * 60);
		// A negative remainder is clamped to zero; seconds carry no unit, so 3725 gives "1时2分5".
		if (second < 0) {
			second = 0;
		}
		if (hour > 0 && hour < 10) {
			sb.append(hour + "时");
		} else if (hour > 0) {
			sb.append(hour + "时");
		}
		if (minute > 0 && minute < 10) {
			sb.append(minute + "分");
		} else if (minute > 0) {
			sb.append(minute + "分");
		}
		if (second < 10) {
			sb.append(second);
		} else {
			sb.append(second);
		}
		return sb.toString();
	}

	public static String callTimeMinuteHanzi(long seconds_) {
		// The argument is subtracted from the current epoch milliseconds, so it is a millisecond
		// timestamp and seconds is the elapsed time.
		int seconds = (int) ((System.currentTimeMillis() - seconds_) / 1000);

		StringBuilder sb = new StringBuilder();
		int hour = (int) (seconds / 3600);
		int minute = (int) (seconds / 60 - hour * 60);
		int second = seconds - (hour * 3600) - (minute * 60);
		if (second < 0) {
			second = 0;
		}
		String str;

		/**
		 * 获取当前时间与今天零点之间相隔的小时数
		 */
		int dex_hour = (int) ((System.currentTimeMillis() - getPriDay(
				new Date(System.currentTimeMillis())).getTime()) / 1000 / 3600);
		// Hours that still fall inside today are reported as hours ago; when dex_hour is 0, any
		// whole hour falls to the day branch instead.
		if (hour > 0 && hour <= dex_hour) {
			sb.append(hour + "时前");
			str = sb.toString();
			sb.setLength(0);
		} else if (hour > dex_hour && hour <= dex_hour + 48) {
			// Counts days by rounding up the hours that lie before midnight. Example: at 10:30,
			// dex_hour = 10, and 15 hours elapsed gives other_hour = 5, which rounds up to "1天前";
			// exactly dex_hour + 48 gives "2天前".
			int other_hour = hour - dex_hour;
			if (other_hour % 24 > 0) {
				sb.append(other_hour / 24 + 1);
			} else {
				sb.append(other_hour / 24);
			}
			sb.append("天前");
			str = sb.toString();
			sb.setLength(0);
		} else if (hour >= dex_hour + 48) {
			SimpleDateFormat mh = new SimpleDateFormat("yy-MM-dd");
			str = mh.format(seconds_);
		} else {
			// Reached when no whole hour has passed: 125 seconds gives "2分前", 40 seconds gives
			// "40秒前".
			if (minute > 0 && minute < 60) {
				sb.append(minute + "分前");
			} else if (minute <= 0) {
				sb.append(second);
				sb.append("秒前");
			} else if (minute >= 60) {
				sb.append(minute / 60);
				sb.append("时前");
			}
			str = sb.toString();
			sb.setLength(0);
		}
		return str;
	}

	/**
	 * Moves the given date back to midnight of the same local day by adding the negatives of its
	 * hour, minute, second and millisecond, e.g. 14:25:30.123 becomes 00:00:00.000.
	 */
	public static Date getPriDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
		calendar.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
		calendar.add(Calendar.SECOND, -calendar.get(Calendar.SECOND));
		calendar.add(Calendar.MILLISECOND,
				-calendar.get(Calendar.MILLISECOND));
		return calendar.getTime();
	}
}
