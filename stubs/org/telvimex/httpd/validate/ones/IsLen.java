/* Stand-in for the company framework's check that a parameter's length lies between min and max. */
package org.telvimex.httpd.validate.ones;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.validate.Validate;

public class IsLen extends Validate
{
	private final int min;
	private final int max;

	public IsLen(String name, String alert, int min, int max)
	{
		super(name, alert);
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean validate(HttpRequest request)
	{
		String value = request.getParameterNoFilter(name);
		int len = value == null ? 0 : value.length();
		return len >= min && len <= max;
	}
}
