/* Stand-in for the company framework's check that a parameter is a whole number, zero or more (ids are longs). */
package org.telvimex.httpd.validate.onex;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.validate.Validate;

public class IsInteger extends Validate
{
	public IsInteger(String name, String alert)
	{
		super(name, alert);
	}

	@Override
	public boolean validate(HttpRequest request)
	{
		try
		{
			return Long.parseLong(request.getParameterNoFilter(name).trim()) >= 0;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}
}
