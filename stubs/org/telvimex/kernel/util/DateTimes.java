/*
 * Stand-in for the company framework's DateTimes: the current time as text.
 */
package org.telvimex.kernel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimes
{
	/** yyyy-MM-dd HH:mm:ss */
	public static String getDateTimeString()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** yyyyMMdd */
	public static String getDateTime8String()
	{
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** yyyy-MM */
	public static String getDateTime7String()
	{
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}
}
