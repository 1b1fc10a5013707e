/*
 * Stand-in for the company framework's Xmls.
 */
package org.telvimex.kernel.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Xmls
{
	/** The raw text of the first attribute of this name in the XML text, or "" when there is none. */
	public static String getString(String xml, String attrName)
	{
		if (xml == null)
			return "";
		Pattern p = Pattern.compile("(?<![\\w:.-])" + Pattern.quote(attrName) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
		Matcher m = p.matcher(xml);
		if (!m.find())
			return "";
		return m.group(2) != null ? m.group(2) : m.group(3);
	}
}
