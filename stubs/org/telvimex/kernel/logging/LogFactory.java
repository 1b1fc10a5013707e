/*
 * Stand-in for the company framework's LogFactory: hands out a Log named after a class.
 */
package org.telvimex.kernel.logging;

public class LogFactory
{
	public static Log getLog(Class<?> cls)
	{
		return new Log(cls.getName());
	}
}
