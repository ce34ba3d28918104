/*
 * Turns a deadline string into a countdown text by parsing it in the device's default time zone
 * and splitting the remaining whole seconds into days, hours, minutes and seconds.
 */
package com.calnevio.BeeFramework.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil
{
	/**
	 * The time left until end ("yyyy-MM-dd HH:mm:ss"), e.g. "剩余2天3小时4分5秒"; "" once it has
	 * passed or when end cannot be read.
	 */
	public static String timeLeft(String end)
	{
		long left;
		try
		{
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(end);
			left = (date.getTime() - System.currentTimeMillis()) / 1000;
		}
		catch (ParseException e)
		{
			return "";
		}
		if (left <= 0)
		{
			return "";
		}
		// For example, 183845 s gives 2 days (172800), 3 hours (10800), 4 minutes (240) and 5
		// seconds.
		return "剩余" + left / 86400 + "天" + left % 86400 / 3600 + "小时" + left % 3600 / 60 + "分" + left % 60 + "秒";
	}
}
