package org.telvimex.kernel.extend;

import java.util.Map;

/**
 * Stand-in for the company framework's MapSO: a map of String keys to Object values.
 */
public interface MapSO extends Map<String, Object>
{
}
