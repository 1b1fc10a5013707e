/*
 * Stand-in for the company framework's Maths helpers.
 */
package org.telvimex.kernel.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Maths
{
	/** a / b rounded half-up to this many decimals, e.g. division(2345, 1000, 3) = 2.345. */
	public static double division(long a, long b, int scale)
	{
		return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
	}
}
