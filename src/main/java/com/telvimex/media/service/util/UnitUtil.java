/*
 * Converts between pixels, millimetres and points at a given DPI, using 25.4 mm and 72 points per
 * inch, and parses font sizes into pixels at 300 DPI. The BigDecimal forms truncate to fixed
 * decimal places, and the int forms use integer division.
 */
package com.telvimex.media.service.util;

import java.math.BigDecimal;

/**
 * 单位转换util
 */
public class UnitUtil
{
	/**
	 * 像素转换为毫米
	 * @param p 单位像素
	 * @param dpi 精度
	 */
	public static double pixel2mm(double p,int dpi)
	{
		// Multiplied in decimal, then truncated, not rounded, to 4 places: 300 px at 300 dpi gives 25.4.
		BigDecimal d = BigDecimal.valueOf(p).multiply(new BigDecimal("25.4"));
		BigDecimal b = new BigDecimal(dpi);
		BigDecimal r = d.divide(b,4, BigDecimal.ROUND_DOWN);
		return r.doubleValue();
	}
	
	/**
	 * 毫米转像素
	 */
	public static double mm2pixel(double m,int dpi)
	{
		BigDecimal d = new BigDecimal(m * dpi);
		// new BigDecimal(25.4f) holds the float's exact binary value, slightly under 25.4. Results
		// therefore land a hair above m·dpi/25.4 before being truncated to 4 places.
		BigDecimal b = new BigDecimal(25.4f);
		BigDecimal r = d.divide(b,4, BigDecimal.ROUND_DOWN);
		return r.doubleValue();
	}
	
	/**
	 * 点转换为像素[低精度]
	 */
	public static int point2pixel(int pt,int dpi)
	{
		// Integer division truncates: 10 pt at 96 dpi gives 960 / 72 = 13, and a dpi of 0 in
		// pixel2point throws ArithmeticException.
		return (pt * dpi) / 72;
	}
	
	/**
	 * 点转换为像素[高精度]
	 */
	public static double point2pixel(double pt,int dpi)
	{
		BigDecimal d = new BigDecimal(pt * dpi);
		BigDecimal b = new BigDecimal(72f);
		BigDecimal px = d.divide(b,2, BigDecimal.ROUND_DOWN);
		return px.doubleValue();
	}
	
	/**
	 * 像素转换为点[低精度]
	 */
	public static int pixel2point(int px,int dpi)
	{
		// For example, 100 px at 300 dpi gives 7200 / 300 = 24; any fraction is dropped.
		return (px * 72) / dpi;
	}
	
	/**
	 * 像素转换为点[高精度]
	 */
	public static double pixel2point(double px,int dpi)
	{
		BigDecimal d = new BigDecimal(px * 72f);
		BigDecimal b = new BigDecimal(dpi);
		BigDecimal pt = d.divide(b,2, BigDecimal.ROUND_DOWN);
		return pt.doubleValue();
	}
	
	/**
	 * 先pt，后px，都不是则按数字处理
	 */
	public static int convert(String fontSize)
	{
		int index = fontSize.indexOf("pt");
		if(index != -1)
		{
			double pt = Double.parseDouble(fontSize.substring(0, index));
			// This uses a fixed 300 dpi, and adding 0.5 before the cast rounds half up: "12pt"
			// gives 50.0 + 0.5, which becomes 50.
			return (int)(UnitUtil.point2pixel(pt, 300) + 0.5);
		}
		
		index = fontSize.indexOf("px");
		if(index != -1)
		{
			return (int)(Double.parseDouble(fontSize.substring(0, index)) + 0.5);
		}
		
		// When neither unit is found, the whole string must parse as a number, or a
		// NumberFormatException escapes.
		return (int)(Double.parseDouble(fontSize) + 0.5);
	}
	
	
}
