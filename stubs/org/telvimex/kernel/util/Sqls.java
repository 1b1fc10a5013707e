/*
 * Stand-in for the company framework's Sqls helpers.
 */
package org.telvimex.kernel.util;

import java.sql.Timestamp;

public class Sqls
{
	public static Timestamp nowTimestamp()
	{
		return new Timestamp(System.currentTimeMillis());
	}
}
