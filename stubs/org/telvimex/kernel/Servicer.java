/*
 * Stand-in for the company framework's Servicer: a service the start creates once; create()
 * answers whether it started.
 */
package org.telvimex.kernel;

public abstract class Servicer
{
	public abstract boolean create() throws Exception;
}
