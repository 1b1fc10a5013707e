package com.telvimex.media.service.util;

/**
 * 颜色转换工具类<br>
 */
public class Colors
{
	/**
	 * RGB 转换为 HSB<br>
	 * RGB颜色分量的取值范围是[0,255]，转换为HSB后，hue的取值范围是[0,360]，而saturation和brightness的取值范围仍为[0，1]
	 * 
	 * @param r R颜色的整型数值(0-255)
	 * @param g G颜色的整型数值(0-255)
	 * @param b B颜色的整型数值(0-255)
	 * @return HSB结果数组
	 */
	public static float[] rgb2hsb(int r, int g, int b)
	{
		// Any component outside 0..255 gives null rather than an array.
		if ((r < 0 || r > 255) || (g < 0 || g > 255) || (b < 0 || b > 255))
			return null;

		float hue = 0, saturation = 0, brightness = 0;
		float x = (float) r / 255;
		float y = (float) g / 255;
		float z = (float) b / 255;
		float max = Math.max(x, Math.max(y, z));
		float min = Math.min(x, Math.min(y, z));

		if (max == min)
		{
			hue = 0;
			saturation = 0;
			brightness = min;
		}
		else // max != min
		{
			if (max == x && y >= z)
			{
				// Red is the maximum, so hue lies in 0..60 or, on the next branch, 300..360. For
				// example, 255,0,128 gives 60 * (0 - 0.502) / 1 + 360, about 329.9.
				hue = 60 * (y - z) / (max - min);
			}
			else if (max == x && y < z)
			{
				hue = 60 * (y - z) / (max - min) + 360;
			}
			else if (max == y)
			{
				hue = (z - x) * 60 / (max - min) + 120;
			}
			else if (max == z)
			{
				hue = (x - y) * 60 / (max - min) + 240;
			}
			// Here max is above min, so max is above 0 and the division is defined.
			saturation = (max - min) / max;
			brightness = max;
		}
		return new float[] { hue, saturation, brightness };
	}

	/**
	 * 将RGB值转为十六进制颜色值
	 */
	public static String rgb2hex(int r, int g, int b)
	{
		String R = Integer.toHexString(r);
		// Each component is padded to two lowercase hex digits. For example, 10,255,0 gives
		// #0aff00.
		R = R.length() < 2 ? ('0' + R) : R;

		String G = Integer.toHexString(g);
		G = G.length() < 2 ? ('0' + G) : G;

		String B = Integer.toHexString(b);
		B = B.length() < 2 ? ('0' + B) : B;
		return '#' + R + G + B;
	}

	/**
	 * RGB转换为CMYK<br>
	 * CMYK输出的是(0-1)的小数形式<br>
	 * 
	 * @param r R颜色的整型数值(0-255)
	 * @param g G颜色的整型数值(0-255)
	 * @param b B颜色的整型数值(0-255)
	 * @return 返回CMYK的数组
	 */
	public static float[] rgb2cmyk(int r, int g, int b)
	{
		// 注意：此转换没有考虑 CIE L*a*b 的颜色模型
		float _c = (255 - r) / 255.0f;
		float _m = (255 - g) / 255.0f;
		float _y = (255 - b) / 255.0f;
		float _k = Math.min(_c, Math.min(_m, _y));

		_c = (_c - _k) / (1 - _k);
		_m = (_m - _k) / (1 - _k);
		_y = (_y - _k) / (1 - _k);

		// Pure black makes 1 - k zero, so the divisions above give NaN. Black is therefore
		// returned as the fixed 0,0,0,1.
		if (_k == 1.0)
		{
			return new float[] { 0, 0, 0, 1 };
		}
		else
		{
			return new float[] { _c, _m, _y, _k };
		}
	}

	/**
	 * 将CMYK(以小数表述)转换为RGB颜色
	 * 
	 * @param c C颜色的小数值(0-1)
	 * @param m M颜色的小数值(0-1)
	 * @param y Y颜色的小数值(0-1)
	 * @param k K颜色的小数值(0-1)
	 * @return RGB数值的数组
	 */
	public static int[] cmyk2rgb(float c, float m, float y, float k)
	{
		int _r = Math.round((1 - c) * (1 - k) * 255);
		int _g = Math.round((1 - m) * (1 - k) * 255);
		int _b = Math.round((1 - y) * (1 - k) * 255);
		return new int[] { _r, _g, _b };
	}

	/**
	 * 将CMYK(百分值形式，最大值100)转换为RGB颜色
	 * 
	 * @param c C颜色的百分值数值(0-100)
	 * @param m M颜色的百分值数值(0-100)
	 * @param y Y颜色的百分值数值(0-100)
	 * @param k K颜色的百分值数值(0-100)
	 * @return RGB数值的数组
	 */
	public static int[] cmyk2rgb(int c, int m, int y, int k)
	{
		// Integer division truncates where the float overload rounds. For example, c=50 and k=0
		// give 127 here but 128 there.
		int _r = 255 * (100 - c) * (100 - k) / 10000;
		int _g = 255 * (100 - m) * (100 - k) / 10000;
		int _b = 255 * (100 - y) * (100 - k) / 10000;
		return new int[] { _r, _g, _b };
	}
}
