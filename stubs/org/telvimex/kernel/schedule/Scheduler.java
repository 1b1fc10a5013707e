/*
 * Stand-in for the company framework's Scheduler: each interval task gets its own timer thread,
 * starting when it is added; the first run comes one interval later. A failing run is logged and
 * the task keeps its schedule.
 */
package org.telvimex.kernel.schedule;

import java.util.Timer;
import java.util.TimerTask;

import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;

public class Scheduler
{
	private static final Log log = LogFactory.getLog(Scheduler.class);

	public synchronized void addIntervalTask(Interval interval)
	{
		final Task task = interval.getTask();
		Timer timer = new Timer("scheduler-" + task.getClass().getSimpleName(), true);
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					task.execute();
				}
				catch (Throwable e)
				{
					log.error("定时任务[%s]执行异常", e, task.getClass().getName());
				}
			}
		}, interval.getMillis(), interval.getMillis());
	}
}
