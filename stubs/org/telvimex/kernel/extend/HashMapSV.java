package org.telvimex.kernel.extend;

import java.util.HashMap;

/**
 * Stand-in for the company framework's HashMapSV: a HashMap of String keys to values of one type.
 */
public class HashMapSV<V> extends HashMap<String, V>
{
	private static final long serialVersionUID = 1L;

	/** This map as a plain HashMap. */
	public HashMap<String, V> instance()
	{
		return this;
	}
}
