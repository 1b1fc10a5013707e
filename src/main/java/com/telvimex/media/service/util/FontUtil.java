/*
 * Turns text in a java.awt Font into SVG path data. toPathData(Shape) walks one glyph outline and
 * writes it as M, L, Q, C and Z commands, using doubleString to shorten each coordinate. The
 * per-character methods wrap that path with the glyph's bounds, either as a map or as a JSON
 * string, and font2Svg places those maps side by side to build a whole SVG document. Every
 * measurement uses the shared static frc, and main reads an SVG file and prints the XML built by
 * MediaSvgText.
 */
package com.telvimex.media.service.util;

import com.telvimex.media.service.svg.MediaSvgText;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.util.Streams;
import org.telvimex.kernel.util.Validates;

/**
 * 字符转SVG Path class
 */
public class FontUtil
{
	public static final String SPACE = " ";

	/**
	 * Public and not final, so assigning a new context changes the results of every method here;
	 * it has no transform (null), antialiasing off and fractional metrics off.
	 */
	public static FontRenderContext frc = new FontRenderContext(null, false, false);

	public static void main(String[] args) throws Exception
	{
		String filepath = "d:\\data\\temp\\text.svg";
		String svgCode = Streams.getStringUTF8(new FileInputStream(filepath));
		MediaSvgText svgText = new MediaSvgText(svgCode);
		// init runs before toXml on the parsed text.
		svgText.init();
		
		String xml = svgText.toXml();
		System.out.println(xml);
	}
	
	/**
	 * 获取字符串在该字体下的长和高
	 * @param font 字体
	 * @param text 字符串内容
	 * @return 
	 */
	public static Rectangle2D getRectangle2D(Font font, String text) {
		return font.getStringBounds(text, frc);
	}
	
	/**
	 * 获取LineMetrics信息
	 * @param font 字体
	 * @param text 字符串内容
	 * @return 
	 */
	public static LineMetrics getLineMetrics(Font font, String text) {
		return font.getLineMetrics(text, frc);
	}
	
	/**
	 * 返回ToPath( List<String> )
	 * 
	 * @param font 字体
	 * @param text 字符串内容
	 * @return [{ x : 0, y : 0, width : 0, height : 0, d : "", }, ...]
	 */
	public static List<String> toPathData(Font font, String text) {
		if(Validates.isEmpty(text)) {
			return new ArrayList<>();
		}
		// Trimming happens after the emptiness check, so leading and trailing blanks produce no
		// entries.
		text = text.trim();
		List<String> list = new ArrayList<>();
		// The glyph vector of the whole string gives each glyph's place in the line, while
		// getShape lays the same character out alone; the difference of the two bounds' X (228) is
		// the glyph's pen start in the line. Indexing gv by i assumes one glyph per char.
		GlyphVector gv = font.createGlyphVector(frc, text);
		Rectangle2D rect = gv.getLogicalBounds();
		String d = "";
		double width = 0;
		double whitespaceWidth = 0;
		double preEndX = 0;
		for(int i = 0; i < text.length(); i++) {
			Shape shape = getShape(font, text, i);
			d = toPathData(shape);
			double curX = gv.getGlyphOutline(i).getBounds().getX() - shape.getBounds().getX();
			// A blank has no outline, so d is empty; it starts where the previous entry ended and
			// takes the blank width measured so far, which is still 0 if none has been measured
			// yet.
			if(0 == d.length()) {		//空格字符的处理
				width = whitespaceWidth;
				curX = preEndX;
			} else {
				if(i < text.length() - 1) {		//不是最后一个字符
					// A glyph whose outline bounds start at X 0 is taken as a blank here.
					if(0 == gv.getGlyphOutline(i + 1).getBounds().getX()) {		//可能是空字符 空字符后可能有一个或多个非空字符
						// The left side bearing is counted twice, once on each side of the
						// outline: a bearing of 1 and an outline 8 wide give a width of 10.
						width = 2 * shape.getBounds().getX() + shape.getBounds().getWidth();	//width = this X方向补偿值 + shape width
						if(whitespaceWidth == 0) { 		//首次计算whitespaceWidth; 首字符不可能为空字符
							int count = 0;
							double nextX = 0;
							for(int j = i + 1; j < text.length(); j++) {	//寻找空字符后的第一个非空字符
								if(0 != gv.getGlyphOutline(j).getBounds().getX()) {
									Shape nextShape = getShape(font, text, j);
									nextX = gv.getGlyphOutline(j).getBounds().getX() - nextShape.getBounds().getX();
									break;
								} else {
									count++;
								}
							}
							// The gap from this glyph's end to the next non-blank glyph's start is
							// split evenly over the blanks between them, for example curX 10,
							// width 8, nextX 30 and two blanks give (30 - 10 - 8) / 2 = 6. The
							// value is measured once and reused for every later blank.
							whitespaceWidth = (nextX - curX - width) / count;
						}
					} else {		//非空字符
						Shape nextShape = getShape(font, text, i + 1);
						double nextX = gv.getGlyphOutline(i + 1).getBounds().getX() - nextShape.getBounds().getX();
						// The width runs up to the next glyph's pen start, so it takes in spacing
						// and kerning.
						width = nextX - curX;
					}
				} else {		//最后一个字符
					// The last glyph takes whatever remains of the string's logical width.
					width = rect.getWidth() - curX;
				}
			}
			Map<String, Object> map = new HashMap<>();
			map.put("x", curX);
			map.put("y", gv.getGlyphOutline(i).getBounds().getY());
			map.put("width", width);
			map.put("height", gv.getGlyphOutline(i).getBounds().getHeight());
			map.put("d", d);
			list.add(Jsons.toString(map));
			// A following blank starts from this end point.
			preEndX = curX + width;
		}
		return list;
	}
	
	/**
	 * 获取单个字符的 Shape
	 * @param font 字体
	 * @param text 字符串内容
	 * @param index 字符offset
	 * @return
	 */
	public static Shape getShape(Font font, String text, int index) {
		// One char is shaped at a time, so a surrogate pair is split into two halves.
		char c = text.charAt(index);
		String s = String.valueOf(c);
		GlyphVector gv = font.createGlyphVector(frc, s);
		return gv.getGlyphOutline(0);
	}
	
	/**
	 * 返回ToPath( List<String> )
	 * 
	 * @param font 字体
	 * @param text 字符串内容
	 * @return [{ x : 0, y : 0, width : 0, height : 0, d : "" }, ...]
	 */
	public static List<String> toEachPathData(Font font, String text) {
		List<String> list = new ArrayList<>();
		
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			list.add(Jsons.toString(toEachPathByChar(font, c)));
		}
		return list;
	}
	
	/**
	 * 返回单个字符的一些信息 
	 * @param font 字体
	 * @param c 字符
	 * @return { x : glyphShape.getBounds().getX(), y : glyphShape.getBounds().getY(), width : glyphShape.getBounds().getWidth() (a blank's advance), height : glyphShape.getBounds().getHeight(), d : "", }
	 */
	public static Map<String, Object> toEachPathByChar(Font font, char c) {
		String s = String.valueOf(c);
		GlyphVector gv = font.createGlyphVector(frc, s);
		Shape glyphShape = gv.getGlyphOutline(0);
		Map<String, Object> map = new HashMap<>();
		// The bounds are relative to the pen origin, so y is negative above the baseline.
		map.put("x", glyphShape.getBounds().getX());
		map.put("y", glyphShape.getBounds().getY());
		// A blank has no outline, so its width is its advance, the room it takes in the line.
		map.put("width", glyphShape.getBounds().isEmpty() ? (double) gv.getGlyphMetrics(0).getAdvance() : glyphShape.getBounds().getWidth());
		map.put("height", glyphShape.getBounds().getHeight());
		String d = toPathData(glyphShape);
		map.put("d", d);
		return map;
	}
	
	/**
	 * 返回每个字符的一些信息 
	 * @param font 字体
	 * @param text 字符串
	 * @return [{ x : glyphShape.getBounds().getX(), y : glyphShape.getBounds().getY(), width : glyphShape.getBounds().getWidth() (a blank's advance), height : glyphShape.getBounds().getHeight(), d : "", }, ...]
	 */
	public static List<Map<String, Object>> toEachPathList(Font font, String text) {
		List<Map<String, Object>> list = new ArrayList<>();
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			list.add(toEachPathByChar(font, c));
		}
		return list;
	}
	
	/**
	 * 返回字符Path内容 
	 * @param shape 字形
	 * @return path内容
	 */
	public static String toPathData(Shape shape)
	{
		// Coordinates keep up to four decimals, with a point whatever the locale. For example,
		// 3.14159 gives 3.1416.
		DecimalFormat format = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ROOT));
		StringBuffer d = new StringBuffer(40);
		PathIterator pi = shape.getPathIterator(null);
		float[] seg = new float[6];
		int segType = 0;
		while (!pi.isDone())
		{
			segType = pi.currentSegment(seg);
			// Each command letter is followed by its points, with a space after every coordinate,
			// for example "M1 2 L3.5 2 Z".
			switch (segType)
			{
			case PathIterator.SEG_CLOSE:
				d.append("Z");
				break;
			case PathIterator.SEG_CUBICTO:
				d.append("C");
				appendPoint(d, seg[0], seg[1], format);
				appendPoint(d, seg[2], seg[3], format);
				appendPoint(d, seg[4], seg[5], format);
				break;
			case PathIterator.SEG_LINETO:
				d.append("L");
				appendPoint(d, seg[0], seg[1], format);
				break;
			case PathIterator.SEG_MOVETO:
				d.append("M");
				appendPoint(d, seg[0], seg[1], format);
				break;
			case PathIterator.SEG_QUADTO:
				d.append("Q");
				appendPoint(d, seg[0], seg[1], format);
				appendPoint(d, seg[2], seg[3], format);
				break;
			default:
				throw new Error("无效的片段类型:" + segType);
			}
			pi.next();
		}
		if (d.length() > 0)
		{
			// trim drops the space left after the last coordinate when the path does not end with
			// Z.
			return d.toString().trim();
		}
		return "";
	}

	/**
	 * 追加点
	 */
	private static void appendPoint(StringBuffer d, float x, float y, DecimalFormat format)
	{
		d.append(doubleString(format, x));
		d.append(SPACE);
		d.append(doubleString(format, y));
		d.append(SPACE);
	}

	/**
	 * 处理精度
	 */
	private static String doubleString(DecimalFormat decimalFormat, float value)
	{
		double absvalue = Math.abs(value);
		// Whole values, and magnitudes of at least 100000000, print as integers, for example 12.0
		// gives "12" while 12.5 goes to the format as "12.5".
		if (absvalue >= 100000000 || (int) value == value)
		{
			return Integer.toString((int) value);
		}
		else
		{
			return decimalFormat.format(value);
		}
	}
	
	/**
	 * 字体转svg
	 * @param fontName
	 * @param fontStyle
	 * @param fontSize
	 * @param text 字符串内容，按char逐个处理
	 */
	public static String font2Svg(String fontName, int fontStyle, int fontSize, String text) {
		Font font = new Font(fontName, fontStyle, fontSize);
		List<Map<String, Object>> list = toEachPathList(font, text);
		Rectangle2D rect = getRectangle2D(font, text);
		double w = rect.getWidth();
		if(w <= 0) {
			// When the width cannot be measured, each char is estimated at 22, so 5 chars give
			// 110.
			w = 22 * text.length();		//宽度取不到时按每字符22估算
		}
		// Adds a margin of 20 in width and 10 in height around the measured box.
		double width = w + 20;		//留出边距，防止字体过满
		double height = rect.getHeight() + 10;
		StringBuffer strb = new StringBuffer();
		strb.append("<svg width=\"").append(width).append("\" height=\"").append(height).append("\" viewBox=\"0 0 ").append(width).append(" ").append(height).append("\" preserveAspectRatio=\"none\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink= \"http://www.w3.org/1999/xlink\">").append("\r\n");
		// Glyph y runs negative above the baseline, so shifting down by the font size puts the
		// baseline near the bottom of the first line.
		strb.append("<g transform=\"translate(0,").append(fontSize).append(")\">");
		
		double transX = 0;
		for(Map<String, Object> data : list) {
			// A glyph's x is added before its group and again after it along with its width, for
			// example x 1 and width 8 place this glyph at 1 and move the next one's start to 10.
			transX += (double)data.get("x");
			String svg = "<g class=\"font-path\" transform=\"translate(" + transX + ", 0) skewX(0)\" >";
			svg += "<path fill=\"#000000\" d=\"" + data.get("d") + "\"></path>";
			svg += "</g>";
			strb.append(svg);
			transX = transX + (double)data.get("x") + (double)data.get("width");
		}
		strb.append("</g>");
		strb.append("</svg>");
		return strb.toString();
	}
}
