/*
 * Stand-in for the company framework's Int constant: an int value with its description.
 */
package org.telvimex.kernel.util.consts;

public class Int
{
	private final int value;
	private final String desc;

	public Int(int value, String desc)
	{
		this.value = value;
		this.desc = desc;
	}

	public int value()
	{
		return value;
	}
}
