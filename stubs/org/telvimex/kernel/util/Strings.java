/*
 * Stand-in for the company framework's Strings helpers.
 */
package org.telvimex.kernel.util;

import java.util.ArrayList;
import java.util.List;

public class Strings
{
	/** s with suffix added when it does not already end with it; null stays null. */
	public static String addEndsWith(String s, String suffix)
	{
		if (s == null || s.endsWith(suffix))
			return s;
		return s + suffix;
	}

	/** s without the suffix when it ends with it. */
	public static String removeEndsWith(String s, String suffix)
	{
		if (s == null || !s.endsWith(suffix))
			return s;
		return s.substring(0, s.length() - suffix.length());
	}

	/** s without the prefix when it starts with it. */
	public static String removeStartsWith(String s, String prefix)
	{
		if (s == null || !s.startsWith(prefix))
			return s;
		return s.substring(prefix.length());
	}

	public static boolean endsWith(String s, String suffix)
	{
		return s != null && s.endsWith(suffix);
	}

	/** Replaces every occurrence of the text target with replacement (both taken literally). */
	public static String replaceAll(String s, String target, String replacement)
	{
		if (s == null)
			return null;
		return s.replace(target, replacement);
	}

	/** The parts between separators, empty parts left out. */
	public static String[] split(String s, String separator)
	{
		List<String> list = new ArrayList<>();
		if (s != null)
		{
			int from = 0;
			while (from <= s.length())
			{
				int at = s.indexOf(separator, from);
				if (at == -1)
					at = s.length();
				if (at > from)
					list.add(s.substring(from, at));
				from = at + separator.length();
			}
		}
		return list.toArray(new String[0]);
	}

	/** The object's text, "" for null. */
	public static String valueOf(Object obj)
	{
		return obj == null ? "" : String.valueOf(obj);
	}

	/** The text with each %s replaced by the next argument. */
	public static String formats(String format, Object... args)
	{
		return String.format(format, args);
	}
}
