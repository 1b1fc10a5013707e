/*
 * Stand-in for the company framework's Arrays helpers.
 */
package org.telvimex.kernel.util;

public class Arrays
{
	/** The numbers joined with the separator, e.g. "2.0 0.0 0.0 2.0 0.0 0.0". */
	public static String toString(float[] array, String separator)
	{
		StringBuilder strb = new StringBuilder();
		for (int i = 0; i < array.length; i++)
		{
			if (i > 0)
				strb.append(separator);
			strb.append(array[i]);
		}
		return strb.toString();
	}
}
