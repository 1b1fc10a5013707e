/*
 * Stand-in for the company framework's Log: messages with %s arguments, written with a timestamp,
 * the level, the thread and the class; info goes to stdout, error to stderr with the stack trace.
 */
package org.telvimex.kernel.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Log
{
	private final String name;

	Log(String name)
	{
		this.name = name;
	}

	public void info(String message, Object... args)
	{
		write(System.out, "INFO", message, null, args);
	}

	public void error(String message, Object... args)
	{
		write(System.err, "ERROR", message, null, args);
	}

	public void error(String message, Throwable e, Object... args)
	{
		write(System.err, "ERROR", message, e, args);
	}

	private void write(java.io.PrintStream out, String level, String message, Throwable e, Object... args)
	{
		String text = message;
		if (message != null && args != null && args.length > 0)
		{
			try
			{
				text = String.format(message, args);
			}
			catch (RuntimeException ex)
			{
				text = message;
			}
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		synchronized (out)
		{
			out.println(time + " " + level + " [" + Thread.currentThread().getName() + "] " + name + " - " + text);
			if (e != null)
				e.printStackTrace(out);
		}
	}
}
