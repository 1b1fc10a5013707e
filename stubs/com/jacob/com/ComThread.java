/*
 * Stand-in for the jacob COM bridge's thread setup. The plain CorelDRAW of this stand-in needs no
 * COM apartment, so both calls do nothing.
 */
package com.jacob.com;

public class ComThread
{
	public static void InitSTA()
	{
	}

	public static void Release()
	{
	}
}
