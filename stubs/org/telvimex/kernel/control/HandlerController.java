/*
 * Stand-in for the company framework's HandlerController: a bounded queue and a pool of worker
 * threads (between min and max; threads above min stop after keepAliveSeconds idle). Each queued
 * object is processed by the handler registered for its class.
 */
package org.telvimex.kernel.control;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;

public class HandlerController
{
	private static final Log log = LogFactory.getLog(HandlerController.class);

	private int minPoolSize = 1;
	private int maxPoolSize = 1;
	private int keepAliveSeconds = 60;
	private int queueSize = Integer.MAX_VALUE;

	private BlockingQueue<Object> queue;
	private final List<Threader> threaderList = new CopyOnWriteArrayList<>();
	private final Map<Class<?>, Handler<?>> handlerMap = new ConcurrentHashMap<>();
	private int threadNo;

	public void set(int minPoolSize, int maxPoolSize, int keepAliveSeconds, int queueSize)
	{
		this.minPoolSize = minPoolSize;
		this.maxPoolSize = Math.max(1, Math.max(minPoolSize, maxPoolSize));
		this.keepAliveSeconds = keepAliveSeconds;
		this.queueSize = queueSize;
	}

	/** Makes the queue and starts the minimum number of threads. */
	public synchronized boolean create()
	{
		queue = new LinkedBlockingQueue<>(queueSize);
		for (int i = 0; i < minPoolSize; i++)
			startThreader();
		return true;
	}

	public <T> void addHandler(Class<T> cls, Handler<? super T> handler)
	{
		handlerMap.put(cls, handler);
	}

	/**
	 * Queues the object; false when the controller is not created, no handler takes its class or
	 * the queue is full. A thread is added when none is idle and the pool is below its maximum.
	 */
	public synchronized boolean execute(Object obj)
	{
		if (queue == null || obj == null || handler(obj.getClass()) == null)
			return false;
		if (!queue.offer(obj))
			return false;
		int idle = 0;
		for (Threader threader : threaderList)
		{
			if (!threader.isActive())
				idle++;
		}
		if (idle < queue.size() && threaderList.size() < maxPoolSize)
			startThreader();
		return true;
	}

	public List<Threader> getThreaderList()
	{
		return threaderList;
	}

	public BlockingQueue<Object> getQueue()
	{
		return queue;
	}

	int getKeepAliveSeconds()
	{
		return keepAliveSeconds;
	}

	private void startThreader()
	{
		Threader threader = new Threader(this, "handler-" + (++threadNo));
		threaderList.add(threader);
		threader.start();
	}

	/** An idle thread stops when the pool is above its minimum; answers whether it stops. */
	synchronized boolean retire(Threader threader)
	{
		if (threaderList.size() > minPoolSize && queue.isEmpty())
		{
			threaderList.remove(threader);
			return true;
		}
		return false;
	}

	synchronized void remove(Threader threader)
	{
		threaderList.remove(threader);
	}

	private Handler<?> handler(Class<?> cls)
	{
		for (Class<?> c = cls; c != null; c = c.getSuperclass())
		{
			Handler<?> handler = handlerMap.get(c);
			if (handler != null)
				return handler;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	void process(Object obj)
	{
		try
		{
			((Handler<Object>)handler(obj.getClass())).process(obj);
		}
		catch (Throwable e)
		{
			log.error("处理器处理[%s]异常", e, obj.getClass().getName());
		}
	}
}
