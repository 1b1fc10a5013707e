/*
 * Stand-in for the company framework's Str constant: a text value with its description.
 */
package org.telvimex.kernel.util.consts;

public class Str
{
	private final String value;
	private final String desc;

	public Str(String value, String desc)
	{
		this.value = value;
		this.desc = desc;
	}

	public String value()
	{
		return value;
	}

	public String desc()
	{
		return desc;
	}
}
