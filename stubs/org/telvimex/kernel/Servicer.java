package org.telvimex.kernel;

/**
 * Stand-in for the company framework's Servicer: a service the start creates once; create()
 * answers whether it started.
 */
public abstract class Servicer
{
	public abstract boolean create() throws Exception;
}
