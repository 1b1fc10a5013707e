/* Stand-in for the company framework's ORM failure: a bad mapping, argument or database error. */
package org.telvimex.orm;

public class ORMException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ORMException(String message)
	{
		super(message);
	}

	public ORMException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
