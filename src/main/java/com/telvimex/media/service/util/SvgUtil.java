/*
 * Transcodes SVG into PDF, PNG or JPEG files with Batik, and builds a minimal SVG that wraps one
 * external image. Each converter reads SVG either from a file or from a string encoded as UTF-8.
 * It wraps the input and a buffered output in transcoder objects, sets size or quality hints,
 * transcodes, and closes output before input in a finally block. The double overloads narrow to
 * float and delegate; every other converter repeats the full sequence itself.
 */
package com.telvimex.media.service.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.fop.svg.PDFTranscoder;

/**
 * SVG工具类
 */
public class SvgUtil
{
	/** svg文件转pdf，根据内容自动调整尺寸 */
	public static void svg2Pdf(File svgFile, File pdfFile, float width, float height) throws Exception
	{
		// The input opens before try, so a missing svgFile throws before anything needs closing.
		InputStream in = new FileInputStream(svgFile);  
		OutputStream out = null;
		// A new transcoder per call keeps the hints of one conversion out of the next.
		Transcoder transcoder = new PDFTranscoder();
		try
		{
			// The output opens here, so the input is closed below even if the output cannot be opened.
			out = new BufferedOutputStream(new FileOutputStream(pdfFile));
			TranscoderInput input = new TranscoderInput(in);
			TranscoderOutput output = new TranscoderOutput(out);
			// Both hints are always set here, so the output size comes from these arguments, not
			// from the SVG.
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, width);
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, height);
			// One SVG user unit counts as 1 mm, so width and height act as millimetres, for
			// example 210 and 297 for an A4 page.
			transcoder.addTranscodingHint(ImageTranscoder.KEY_PIXEL_UNIT_TO_MILLIMETER, 1.0f);
			transcoder.transcode(input, output);
		}
		finally
		{
			// Closing the buffered stream flushes it; if that close were skipped, the PDF would be
			// left incomplete.
			if (out != null)
				out.close();
			in.close();
		}
	}
	
	/** svg文件转pdf，根据内容自动调整尺寸 */
	public static void svg2Pdf(File svgFile, File pdfFile, double width, double height) throws Exception
	{
		// The casts select the float overload, which does the work.
		svg2Pdf(svgFile, pdfFile, (float)width, (float)height);
	}
	
	/** svg文件转pdf，根据内容自动调整尺寸 */
	public static void svg2Pdf(String svgCode, String pdfPath, double width, double height) throws Exception
	{
		// Without these casts, the call would resolve to this same double overload and recurse
		// without end.
		svg2Pdf(svgCode,pdfPath,(float)width,(float)height);
	}
	
	/** svg文件转pdf，根据内容自动调整尺寸 */
	public static void svg2Pdf(String svgCode, String pdfPath, float width, float height) throws Exception
	{
		byte[] buf = svgCode.getBytes("utf-8");
		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
		// This opens before try, so if the path cannot be opened the exception leaves at once. The
		// byte-array stream holds no system resource, so leaving it unclosed costs nothing.
		OutputStream out = new FileOutputStream(pdfPath);  
		out = new BufferedOutputStream(out);
		Transcoder transcoder = new PDFTranscoder();
		try
		{
			TranscoderInput input = new TranscoderInput(bis);
			TranscoderOutput output = new TranscoderOutput(out);
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH, width);
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT, height);
			transcoder.addTranscodingHint(ImageTranscoder.KEY_PIXEL_UNIT_TO_MILLIMETER, 1.0f);
			transcoder.transcode(input, output);
		}
		finally
		{
			out.close();  
			bis.close();
		}
	}
	
	/** svg代码转png文件（或缩放）*/
	public static void svg2Png(String svgCode, String pngPath, int width, int height) throws Exception
	{
		// The output file is created before transcoding, so a failed transcode still leaves an
		// empty or partial file at pngPath.
		byte[] buf = svgCode.getBytes("utf-8");
		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
		OutputStream out = new FileOutputStream(pngPath);  
		out = new BufferedOutputStream(out);
		Transcoder transcoder = new PNGTranscoder();
		try
		{
			TranscoderInput input = new TranscoderInput(bis);
			TranscoderOutput output = new TranscoderOutput(out);
			// A width or height of zero or less leaves that hint unset. When only one side is
			// given, Batik scales the other to keep the SVG's aspect ratio: width 200 on a 400×100
			// drawing gives 200×50.
			if (width > 0)
			{
				transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, Float.valueOf(width));
			}
			if (height > 0)
			{
				transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, Float.valueOf(height));
			}
			transcoder.transcode(input, output);
		}
		finally
		{
			out.close();  
			bis.close();
		}
	}
	
	/** svg代码转png文件（或缩放）*/
	public static void svg2Png(String svgCode, String pngPath, float width, float height) throws Exception
	{
		byte[] buf = svgCode.getBytes("utf-8");
		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
		OutputStream out = new FileOutputStream(pngPath);  
		out = new BufferedOutputStream(out);
		Transcoder transcoder = new PNGTranscoder();
		try
		{
			TranscoderInput input = new TranscoderInput(bis);
			TranscoderOutput output = new TranscoderOutput(out);
			// The rules match the int overload, but fractional sizes reach Batik as given.
			if (width > 0)
			{
				transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, Float.valueOf(width));
			}
			if (height > 0)
			{
				transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, Float.valueOf(height));
			}
			transcoder.transcode(input, output);
		}
		finally
		{
			out.close();
			bis.close();
		}
	}

	
	/** svg代码转png文件*/
	public static void svg2Png(String svgCode, String pngPath) throws Exception
	{
		byte[] buf = svgCode.getBytes("utf-8");
		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
		OutputStream out = new FileOutputStream(pngPath);  
		out = new BufferedOutputStream(out);
		Transcoder transcoder = new PNGTranscoder();
		try
		{
			TranscoderInput input = new TranscoderInput(bis);
			TranscoderOutput output = new TranscoderOutput(out);
			// No hints are set, so Batik takes the size from the document itself.
			transcoder.transcode(input, output);
		}
		finally
		{
			out.close();  
			bis.close();
		}
	}
	
	/** svg转png（或缩放）*/
	public static void svg2Png(File svgFile, File pngFile, int width, int height) throws Exception
	{
		InputStream in = new FileInputStream(svgFile);  
		OutputStream out = null;
		Transcoder transcoder = new PNGTranscoder();
		try
		{
			out = new BufferedOutputStream(new FileOutputStream(pngFile));
			TranscoderInput input = new TranscoderInput(in);
			TranscoderOutput output = new TranscoderOutput(out);
			// Both hints are set even when zero or negative, unlike the String overloads, which
			// skip such values.
			transcoder.addTranscodingHint(PNGTranscoder.KEY_WIDTH, Float.valueOf(width));
			transcoder.addTranscodingHint(PNGTranscoder.KEY_HEIGHT, Float.valueOf(height));
			transcoder.transcode(input, output);
		}
		finally
		{
			if (out != null)
				out.close();
			in.close();
		}
	}
	
	
	/** svg转png */
	public static void svg2Png(File svgFile, File pngFile) throws Exception
	{
		InputStream in = new FileInputStream(svgFile);  
		OutputStream out = null;
		Transcoder transcoder = new PNGTranscoder();
		try
		{
			out = new BufferedOutputStream(new FileOutputStream(pngFile));
			TranscoderInput input = new TranscoderInput(in);
			TranscoderOutput output = new TranscoderOutput(out);
			// Without hints, the size comes from the SVG document alone.
			transcoder.transcode(input, output);
		}
		finally
		{
			if (out != null)
				out.close();
			in.close();
		}
	}
	
	/** svg代码转出jpg文件（或缩放） */
	public static void svg2Jpeg(String svgCode, String jpgPath, int width, int height) throws Exception
	{
		byte[] buf = svgCode.getBytes("utf-8");
		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
		OutputStream out = new FileOutputStream(jpgPath);  
		out = new BufferedOutputStream(out);
		Transcoder transcoder = new JPEGTranscoder();
		try
		{
			TranscoderInput input = new TranscoderInput(bis);
			TranscoderOutput output = new TranscoderOutput(out);
			// Quality is fixed at 0.85 for every JPEG here. Width and height are set without the
			// positive check that svg2Png uses.
			transcoder.addTranscodingHint(JPEGTranscoder.KEY_WIDTH, Float.valueOf(width));
			transcoder.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, Float.valueOf(height));
			transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, Float.valueOf(0.85f));
			transcoder.transcode(input, output);
		}
		finally
		{
			out.close();
			bis.close();
		}
	}
	
	/** svg代码转出jpg文件  */
	public static void svg2Jpeg(String svgCode, String jpgPath) throws Exception
	{
		byte[] buf = svgCode.getBytes("utf-8");
		ByteArrayInputStream bis = new ByteArrayInputStream(buf);
		OutputStream out = new FileOutputStream(jpgPath);  
		out = new BufferedOutputStream(out);
		Transcoder transcoder = new JPEGTranscoder();
		try
		{
			TranscoderInput input = new TranscoderInput(bis);
			TranscoderOutput output = new TranscoderOutput(out);
			// Only quality is hinted, so the size follows the document.
			transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, Float.valueOf(0.85f));
			transcoder.transcode(input, output);
		}
		finally
		{
			out.close();
			bis.close();
		}
	}
	
	/** svg转jpeg（或缩放）*/
	public static void svg2Jpeg(File svgFile, File jpgFile, int width, int height) throws Exception
	{
		InputStream in = new FileInputStream(svgFile);  
		OutputStream out = null;
		Transcoder transcoder = new JPEGTranscoder();
		try
		{
			out = new BufferedOutputStream(new FileOutputStream(jpgFile));
			TranscoderInput input = new TranscoderInput(in);
			TranscoderOutput output = new TranscoderOutput(out);
			// The flow matches the File form of svg2Png, plus the fixed 0.85 quality.
			transcoder.addTranscodingHint(JPEGTranscoder.KEY_WIDTH, Float.valueOf(width));
			transcoder.addTranscodingHint(JPEGTranscoder.KEY_HEIGHT, Float.valueOf(height));
			transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, Float.valueOf(0.85f));
			transcoder.transcode(input, output);
		}
		finally
		{
			if (out != null)
				out.close();
			in.close();
		}
	}
	
	
	/**
	 * 组建一个简单SVG图片代码
	 * 
	 * @param url   图片地址
	 * @param width 宽度
	 * @param height 高度
	 */
	public static String buildImageSvg(String url, float width, float height)
	{
		StringBuffer strb = new StringBuffer();
		// Floats print in Java's default form, so width 100 and height 50 give width="100.0"
		// height="50.0" viewBox="0 0 100.0 50.0". The viewBox matches the size, giving one user
		// unit per output unit.
		strb.append("<svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"")
				.append(" preserveAspectRatio=\"none\"")
				.append(" width=\"").append(width).append("\"")
				.append(" height=\"").append(height).append("\"")
				.append(" viewBox=\"0 0 ").append(width).append(" ").append(height).append("\">").append("\r\n")
			.append("<g>").append("\r\n")
				.append("<image xlink:href=\"").append(url).append("\"")
				.append(" width=\"100%")
				.append("\" height=\"100%")
				.append("\"/>").append("\r\n")
			.append("</g>").append("\r\n")
		.append("</svg>");
		return strb.toString();
	}
	
	
	public static void main(String[] args) throws Exception
	{
		// Both hints are 1, so with one user unit per millimetre the white-rectangle sample is
		// written to a 1 × 1 mm page.
		double fullWidthMm = 1;
		double fullHeightMm = 1;
		String svgCode = "<svg preserveAspectRatio=\"none\" width=\"732.2834\" height=\"496.0629\"><rect x=\"0\" y=\"0\" width=\"100%\" height=\"100%\" fill=\"#ffffff\"></rect></svg>";

		svg2Pdf(svgCode, "d:/test.pdf", fullWidthMm, fullHeightMm);
	}
}
