/*
 * Stand-in for the company framework's Base64Decoder: standard Base64 bytes (line breaks allowed)
 * to the bytes they hold.
 */
package org.telvimex.kernel.util.codes;

public class Base64Decoder
{
	public static byte[] decode(byte[] base64)
	{
		return java.util.Base64.getMimeDecoder().decode(base64);
	}
}
