package org.telvimex.kernel.util;

import java.sql.Timestamp;

/**
 * Stand-in for the company framework's Sqls helpers.
 */
public class Sqls
{
	public static Timestamp nowTimestamp()
	{
		return new Timestamp(System.currentTimeMillis());
	}
}
