/*
 * Stand-in for the company framework's Streams helpers.
 */
package org.telvimex.kernel.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Streams
{
	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String getStringUTF8(InputStream in) throws IOException
	{
		try (InputStream is = in)
		{
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
