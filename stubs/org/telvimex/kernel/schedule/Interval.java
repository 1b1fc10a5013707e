/*
 * Stand-in for the company framework's Interval: a task to run again and again, with this many
 * milliseconds between the end of one run and the start of the next.
 */
package org.telvimex.kernel.schedule;

public class Interval
{
	private final Task task;
	private final long millis;

	private Interval(Task task, long millis)
	{
		this.task = task;
		this.millis = millis;
	}

	public static Interval shedule(Task task, long millis)
	{
		return new Interval(task, millis);
	}

	public Task getTask()
	{
		return task;
	}

	public long getMillis()
	{
		return millis;
	}
}
