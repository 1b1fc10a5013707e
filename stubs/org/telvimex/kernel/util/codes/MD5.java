/*
 * Stand-in for the company framework's MD5: the digest as 32 lower-case hex digits.
 */
package org.telvimex.kernel.util.codes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
	public static String encode(byte[] bytes)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder strb = new StringBuilder();
			for (byte b : digest)
				strb.append(String.format("%02x", b & 0xFF));
			return strb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
