/*
 * Stand-in for the company framework's Task: work that a Scheduler runs.
 */
package org.telvimex.kernel.schedule;

public interface Task
{
	void execute();
}
