/* Stand-in for the company framework's check of one request parameter, with the alert shown when it fails. */
package org.telvimex.httpd.validate;

import org.telvimex.httpd.HttpRequest;

public abstract class Validate
{
	protected final String name;
	private final String alert;

	protected Validate(String name, String alert)
	{
		this.name = name;
		this.alert = alert;
	}

	public String getAlert()
	{
		return alert;
	}

	/** True when the parameter passes; the raw value is checked. */
	public abstract boolean validate(HttpRequest request);
}
