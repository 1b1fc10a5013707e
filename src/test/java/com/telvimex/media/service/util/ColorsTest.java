/*
 * Checks Colors on six sample RGB colours plus a few fixed edge cases: black, a hue value, an
 * out-of-range channel, and the percent versus fraction CMYK forms.
 */
package com.telvimex.media.service.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** J29: colour conversions agree with each other and with java.awt.Color. */
class ColorsTest
{
	@Test
	void roundTrips()
	{
		int[][] rgbs = { { 255, 0, 128 }, { 10, 255, 0 }, { 0, 0, 0 }, { 255, 255, 255 }, { 12, 34, 200 }, { 128, 128, 64 } };
		for (int[] c : rgbs)
		{
			float[] cmyk = Colors.rgb2cmyk(c[0], c[1], c[2]);
			assertArrayEquals(c, Colors.cmyk2rgb(cmyk[0], cmyk[1], cmyk[2], cmyk[3]));
			float[] hsb = Colors.rgb2hsb(c[0], c[1], c[2]);
			// rgb2hsb gives the hue in degrees, while Color.HSBtoRGB takes it as a fraction of a
			// turn, hence the division by 360.
			assertEquals(new Color(c[0], c[1], c[2]).getRGB(), Color.HSBtoRGB(hsb[0] / 360, hsb[1], hsb[2]));
			assertEquals(String.format("#%02x%02x%02x", c[0], c[1], c[2]), Colors.rgb2hex(c[0], c[1], c[2]));
		}
		// Black converts to no colour components and full key.
		assertArrayEquals(new float[] { 0, 0, 0, 1 }, Colors.rgb2cmyk(0, 0, 0));
		assertEquals(329.9f, Colors.rgb2hsb(255, 0, 128)[0], 0.1f);
		// A channel above 255 gives null rather than a clamped colour.
		assertNull(Colors.rgb2hsb(256, 0, 0));
		// the percent form truncates where the fraction form rounds
		assertArrayEquals(new int[] { 127, 255, 255 }, Colors.cmyk2rgb(50, 0, 0, 0));
		// 255 x (1 - 0.5) = 127.5, truncated to 127 in the percent form and rounded to 128 in the
		// fraction form.
		assertArrayEquals(new int[] { 128, 255, 255 }, Colors.cmyk2rgb(0.5f, 0, 0, 0));
	}
}
