/*
 * Stand-in for the company framework's HashMapSO: a HashMap of String keys to Object values.
 */
package org.telvimex.kernel.extend;

import java.util.HashMap;
import java.util.Map;

public class HashMapSO extends HashMap<String, Object> implements MapSO
{
	private static final long serialVersionUID = 1L;

	public HashMapSO()
	{
	}

	public HashMapSO(Map<String, ?> map)
	{
		super(map);
	}
}
