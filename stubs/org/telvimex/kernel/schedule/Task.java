package org.telvimex.kernel.schedule;

/**
 * Stand-in for the company framework's Task: work that a Scheduler runs.
 */
public interface Task
{
	void execute();
}
