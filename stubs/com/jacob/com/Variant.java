/*
 * Stand-in for the jacob COM bridge's Variant: holds a number, boolean, string or Dispatch; an empty
 * (or Nothing) variant holds null, and reading a value from it fails as in COM.
 */
package com.jacob.com;

public class Variant
{
	private Object value;

	public Variant()
	{
	}

	public Variant(Object value)
	{
		this.value = value instanceof Variant ? ((Variant) value).value : value;
	}

	public void putNothing()
	{
		value = null;
	}

	Object getValue()
	{
		return value;
	}

	private Object value()
	{
		if (value == null)
			throw new IllegalStateException("Variant is empty");
		return value;
	}

	public boolean getBoolean()
	{
		return (Boolean) value();
	}

	public short getShort()
	{
		return ((Number) value()).shortValue();
	}

	public int getInt()
	{
		return ((Number) value()).intValue();
	}

	public long getLong()
	{
		return ((Number) value()).longValue();
	}

	public float getFloat()
	{
		return ((Number) value()).floatValue();
	}

	public double getDouble()
	{
		return ((Number) value()).doubleValue();
	}

	public String getString()
	{
		return (String) value();
	}

	/** An empty variant gives a Dispatch whose m_pDispatch is 0, as a COM Nothing does. */
	public Dispatch toDispatch()
	{
		return value == null ? new Dispatch() : (Dispatch) value;
	}

	public Dispatch getDispatch()
	{
		return toDispatch();
	}
}
