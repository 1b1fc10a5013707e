/*
 * Stand-in for the company framework's Handler: processes one queued object of its type.
 */
package org.telvimex.kernel.control;

public interface Handler<T>
{
	void process(T obj);
}
