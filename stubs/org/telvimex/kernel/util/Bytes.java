/*
 * Stand-in for the company framework's Bytes helpers: image formats by their leading bytes.
 */
package org.telvimex.kernel.util;

public class Bytes
{
	public static boolean isPNG(byte[] b)
	{
		return b != null && b.length >= 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
			&& b[4] == 0x0D && b[5] == 0x0A && b[6] == 0x1A && b[7] == 0x0A;
	}

	public static boolean isJPG(byte[] b)
	{
		return b != null && b.length >= 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 && (b[2] & 0xFF) == 0xFF;
	}
}
