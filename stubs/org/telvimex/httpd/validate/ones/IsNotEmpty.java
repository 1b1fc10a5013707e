/* Stand-in for the company framework's check that a parameter is given and not blank. */
package org.telvimex.httpd.validate.ones;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.validate.Validate;

public class IsNotEmpty extends Validate
{
	public IsNotEmpty(String name, String alert)
	{
		super(name, alert);
	}

	@Override
	public boolean validate(HttpRequest request)
	{
		String value = request.getParameterNoFilter(name);
		return value != null && !value.trim().isEmpty();
	}
}
