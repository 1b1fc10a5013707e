/*
 * Stand-in for the company framework's Ids: increasing ids unique within the process, built from
 * the current milliseconds followed by a counter.
 */
package org.telvimex.kernel.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class Ids
{
	private static final AtomicLong LAST = new AtomicLong();
	private static final AtomicLong LAST13 = new AtomicLong();
	private static final AtomicLong LAST13_4 = new AtomicLong();
	private static final AtomicLong LAST19 = new AtomicLong();

	private static long next(AtomicLong last, long base)
	{
		return last.updateAndGet(prev -> Math.max(prev + 1, base));
	}

	/** 16 digits: milliseconds and a 3-digit counter (stays exact as a JavaScript number). */
	public static long longId()
	{
		return next(LAST, System.currentTimeMillis() * 1000L);
	}

	/** 13 digits: the milliseconds, moved on by one when taken already. */
	public static long longId13()
	{
		return next(LAST13, System.currentTimeMillis());
	}

	/** 17 digits: milliseconds and a 4-digit counter. */
	public static long longId13_4()
	{
		return next(LAST13_4, System.currentTimeMillis() * 10000L);
	}

	/** 19 digits: milliseconds and a 6-digit counter. */
	public static long longId19()
	{
		return next(LAST19, System.currentTimeMillis() * 1000000L);
	}

	/** 32 upper-case hex digits of a random UUID. */
	public static String uuid()
	{
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
