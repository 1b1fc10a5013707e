/*
 * Stand-in for the company framework's Lists helpers.
 */
package org.telvimex.kernel.util;

import java.util.ArrayList;
import java.util.List;

public class Lists
{
	/** A modifiable list of the array's items. */
	public static <T> List<T> toList(T[] array)
	{
		List<T> list = new ArrayList<>();
		if (array != null)
		{
			for (T t : array)
				list.add(t);
		}
		return list;
	}

	/** The comma-separated parts of s, trimmed, empty parts left out; an empty list for null. */
	public static List<String> toStringList(String s)
	{
		List<String> list = new ArrayList<>();
		if (s == null)
			return list;
		for (String part : s.split(","))
		{
			part = part.trim();
			if (!part.isEmpty())
				list.add(part);
		}
		return list;
	}

	/** The items joined with the separator. */
	public static String toString(List<?> list, String separator)
	{
		StringBuilder strb = new StringBuilder();
		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (i > 0)
					strb.append(separator);
				strb.append(list.get(i));
			}
		}
		return strb.toString();
	}
}
