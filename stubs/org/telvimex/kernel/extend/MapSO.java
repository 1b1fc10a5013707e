/*
 * Stand-in for the company framework's MapSO: a map of String keys to Object values.
 */
package org.telvimex.kernel.extend;

import java.util.Map;

public interface MapSO extends Map<String, Object>
{
}
