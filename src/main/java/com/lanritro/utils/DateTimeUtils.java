package com.lanritro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

	public static String getStringFromDate(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * Re-formats a date string from one pattern to another; null when it does not parse.
	 */
	public static String getStringFromDateTimeString(String dateString, String fromFormat, String toFormat) {
		try {
			return getStringFromDate(new SimpleDateFormat(fromFormat).parse(dateString), toFormat);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The whole minutes in a number of seconds.
	 */
	public static long getMinutes(long seconds) {
		return seconds / 60;
	}

	/**
	 * The seconds left over after the whole minutes.
	 */
	public static int getSeconds(long seconds) {
		return (int) (seconds % 60);
	}
}
