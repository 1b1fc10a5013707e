/*
 * Stand-in for the company framework's HashMapSV: a HashMap of String keys to values of one type.
 */
package org.telvimex.kernel.extend;

import java.util.HashMap;

public class HashMapSV<V> extends HashMap<String, V>
{
	private static final long serialVersionUID = 1L;

	/** This map as a plain HashMap. */
	public HashMap<String, V> instance()
	{
		return this;
	}
}
