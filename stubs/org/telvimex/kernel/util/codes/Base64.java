/*
 * Stand-in for the company framework's Base64 helpers, on java.util.Base64. The "FileUrl" form is
 * URL-safe Base64 without padding, so it can stand as one segment of a URL path.
 */
package org.telvimex.kernel.util.codes;

import java.nio.charset.StandardCharsets;

public class Base64
{
	/** Standard Base64 text to bytes. */
	public static byte[] decode(String text)
	{
		return java.util.Base64.getDecoder().decode(text.trim());
	}

	/** URL-safe Base64 of the text's UTF-8 bytes. */
	public static String encodeFileUrlUTF8(String text)
	{
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The text whose UTF-8 bytes the URL-safe Base64 (padded or not) holds. */
	public static String decodeFileUrlUTF8(String text)
	{
		return new String(java.util.Base64.getUrlDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
