/* Stand-in for the company framework's web context: the attributes the server is started with. */
package org.telvimex.httpd.context.core;

import java.util.HashMap;
import java.util.Map;

public class Context
{
	private final Map<String, Object> attributes = new HashMap<>();

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	public String getAttributeString(String name)
	{
		Object value = attributes.get(name);
		return value == null ? null : value.toString();
	}
}
