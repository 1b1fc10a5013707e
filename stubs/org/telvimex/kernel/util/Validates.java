/*
 * Stand-in for the company framework's Validates checks.
 */
package org.telvimex.kernel.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

public class Validates
{
	private static final Pattern URL = Pattern.compile("^(?i)(https?|ftp)://[^\\s/?#]+[^\\s]*$");

	/** True for null, an empty text, an empty collection or map, or an empty array. */
	public static boolean isEmpty(Object obj)
	{
		if (obj == null)
			return true;
		if (obj instanceof CharSequence)
			return ((CharSequence)obj).length() == 0;
		if (obj instanceof Collection)
			return ((Collection<?>)obj).isEmpty();
		if (obj instanceof Map)
			return ((Map<?, ?>)obj).isEmpty();
		if (obj.getClass().isArray())
			return Array.getLength(obj) == 0;
		return false;
	}

	public static boolean isNotEmpty(Object obj)
	{
		return !isEmpty(obj);
	}

	/** True for null or a text of only whitespace. */
	public static boolean isEmptyBlank(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotEmptyBlank(String s)
	{
		return !isEmptyBlank(s);
	}

	/** True for a decimal number such as 12, -3.5 or .5. */
	public static boolean isFloat(String s)
	{
		return s != null && s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
	}

	/** True for an http, https or ftp address. */
	public static boolean isUrl(String s)
	{
		return s != null && URL.matcher(s).matches();
	}
}
