/*
 * Builds gm command lines through im4java's IMOperation and runs them with IdentifyCmd or
 * ConvertCmd, whose true argument selects GraphicsMagick. pdfToPic first asks getImageInfo for the
 * page size so it can pick a render density. merge interleaves solid border strips with the
 * resized images before appending them.
 */
package com.telvimex.media.service.util;

import java.util.List;

import org.im4java.core.ConvertCmd;
import org.im4java.core.IMOperation;
import org.im4java.core.IdentifyCmd;
import org.im4java.process.ArrayListOutputConsumer;

/**
 * GraphicsMagick工具类，通过im4java调用gm命令（PDF输入需要ghostscript）
 */
public class GraphicsMagickUtil
{
	/** 拼图时边框的颜色 */
	private static final String BORDER_COLOR = "white";
	
	/** 获取图片宽高，返回{宽, 高}，多帧图片取第一帧；PDF按72dpi计算 */
	public static int[] getImageInfo(String path) throws Exception
	{
		IMOperation op = new IMOperation();
		// ping reads only the header, so the size is found without decoding pixels.
		op.ping();
		op.format("%w %h\n");
		op.addImage(path);
		
		IdentifyCmd cmd = new IdentifyCmd(true);
		ArrayListOutputConsumer output = new ArrayListOutputConsumer();
		cmd.setOutputConsumer(output);
		cmd.run(op);
		
		String[] size = output.getOutput().get(0).trim().split(" ");
		return new int[]{Integer.parseInt(size[0]), Integer.parseInt(size[1])};
	}
	
	/** 按宽度等比缩放图片，quality为图片质量(1-100) */
	public static void resizeByWidth(int width, String src, String dest, String quality) throws Exception
	{
		IMOperation op = new IMOperation();
		op.resize(width);
		op.quality(Double.valueOf(quality));
		op.addImage(src);
		op.addImage(dest);
		new ConvertCmd(true).run(op);
	}
	
	/** PDF第一页转成width*height的图片，图片格式由dest的扩展名决定 */
	public static void pdfToPic(String pdf, String dest, int width, int height, String quality) throws Exception
	{
		// 按页面大小算出刚好够用的分辨率，再缩放到指定尺寸
		int[] page = getImageInfo(pdf + "[0]");
		double scale = Math.max((double) width / page[0], (double) height / page[1]);
		// Example: a 612x792 page rendered to 1240x1754 gives scale max(2.03, 2.21) = 2.21 and
		// density ceil(159.4) = 160, so the page is never rasterized coarser than the target; the
		// density never drops below 72.
		int density = (int) Math.max(72, Math.ceil(72 * scale));
		
		IMOperation op = new IMOperation();
		op.density(density);
		// '!' forces the exact size, ignoring the aspect ratio.
		op.resize(width, height, '!');
		op.quality(Double.valueOf(quality));
		op.addImage(pdf + "[0]");
		op.addImage(dest);
		new ConvertCmd(true).run(op);
	}
	
	/**
	 * 拼接图片，每张图片缩放为width*height，type为"1"时上下拼接，"2"时左右拼接，
	 * 图片之间及四周留borderWidth像素的边框
	 */
	public static void merge(List<String> imageList, int width, int height, String dest, int borderWidth, String type) throws Exception
	{
		// Any type other than "1", null included, joins the images left to right.
		boolean vertical = "1".equals(type);
		IMOperation op = new IMOperation();
		for (String image : imageList)
		{
			addBorder(op, vertical, width, height, borderWidth);
			op.resize(width, height, '!');
			op.addImage(image);
		}
		addBorder(op, vertical, width, height, borderWidth);
		
		// append stacks the images top to bottom, while p_append (+append) places them side by
		// side.
		if (vertical)
			op.append();
		else
			op.p_append();
		
		// The outer border covers the two sides across the join. Example: vertical, two 300x200
		// images, border 10: three 300x10 strips make a 300x430 stack, and border(10, 0) widens it
		// to 320x430.
		if (borderWidth > 0)
		{
			op.bordercolor(BORDER_COLOR);
			if (vertical)
				op.border(borderWidth, 0);
			else
				op.border(0, borderWidth);
		}
		op.addImage(dest);
		new ConvertCmd(true).run(op);
	}
	
	/** 在拼接方向上加一条边框宽度的色块 */
	private static void addBorder(IMOperation op, boolean vertical, int width, int height, int borderWidth)
	{
		if (borderWidth <= 0)
			return;
		
		if (vertical)
			op.size(width, borderWidth);
		else
			op.size(borderWidth, height);
		// xc: makes a solid canvas of the size set just before it.
		op.addImage("xc:" + BORDER_COLOR);
	}
}
