package org.telvimex.kernel.control;

/**
 * Stand-in for the company framework's Handler: processes one queued object of its type.
 */
public interface Handler<T>
{
	void process(T obj);
}
