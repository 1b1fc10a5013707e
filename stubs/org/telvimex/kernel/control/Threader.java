/*
 * Stand-in for the company framework's Threader: one worker thread of a HandlerController; it
 * takes queued objects and runs their handler, and is active while it does so.
 */
package org.telvimex.kernel.control;

import java.util.concurrent.TimeUnit;

public class Threader extends Thread
{
	private final HandlerController controller;
	private volatile boolean active;

	Threader(HandlerController controller, String name)
	{
		super(name);
		this.controller = controller;
		setDaemon(true);
	}

	/** Whether this thread is processing an object now. */
	public boolean isActive()
	{
		return active;
	}

	@Override
	public void run()
	{
		while (true)
		{
			Object obj;
			try
			{
				obj = controller.getQueue().poll(controller.getKeepAliveSeconds(), TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				controller.remove(this);
				return;
			}
			if (obj == null)
			{
				if (controller.retire(this))
					return;
				continue;
			}
			active = true;
			try
			{
				controller.process(obj);
			}
			finally
			{
				active = false;
			}
		}
	}
}
