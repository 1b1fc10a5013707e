/*
 * Stand-in for the company framework's start hook: the web context calls initBefore once before
 * it serves requests. The default does nothing.
 */
package org.telvimex.manager;

import org.telvimex.httpd.context.core.Context;

public abstract class ZmrBootstrapApi
{
	public void initBefore(Context context) throws Exception
	{
	}
}
