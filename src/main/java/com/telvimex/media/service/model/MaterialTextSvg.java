/*
 * Reads the style of a text element from an SVG fragment and rebuilds that element for new text,
 * with one path per character. The constructor parses the source into a DOM, and parse() must run
 * next. parse() reads font family, size, text, spacing and weight from the root's data attributes,
 * italic from a skewX(-15) transform, colour from the path fill and underline from a line element,
 * and keeps an attribute-only copy of the root. derive() then lays the new text out with Java2D
 * glyph metrics through FontUtil, creating its elements from the same document and reading the
 * style fields that parse() filled.
 */
package com.telvimex.media.service.model;

import com.telvimex.media.service.util.FontUtil;
import com.telvimex.media.service.util.UnitUtil;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.telvimex.kernel.util.Validates;

/**
 * 给定字体、字号、文本，分离出每个字符对应的svg或path，以便生成对应的路径数据。
 */
public class MaterialTextSvg {
	private final String svgCode;
	private Document document;
	/**
	 * Shallow copy of the root taken in parse(); derive() clones it again on each call, so it is
	 * null until parse() has run.
	 */
	private Node gwrap;
	/**
	 * Defaults kept when the matching attribute is missing.
	 */
	private String fontFamily = "微软雅黑";
	private int fontSize = 32;
	private String text;

	private String color = "#000000";
	private boolean isBold = false;
	private boolean isUnderline = false;
	private boolean isItalic = false;
	/**
	 * Set by each derive() call from the font's line metrics and read by createGpath for the
	 * underline.
	 */
	private String underlineOffset;
	private String underlineThickness;

	private int letterSpacing = 0;

	/**
	 * Parse errors are printed and swallowed, leaving document null, so a later parse() fails on
	 * it.
	 */
	public MaterialTextSvg(String svgCode) {
		this.svgCode = svgCode;
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
		StringReader read = new StringReader(svgCode);
		InputSource is = new InputSource(read);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止加载外部实体和外部DTD
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.parse(is);
	}

	public void parse() {
		// The document's first child is taken as the wrapper whose data attributes hold the style.
		NodeList glist = document.getChildNodes();
		Node g = glist.item(0);
		// cloneNode(false) keeps the element and its attributes but drops all children.
		gwrap = g.cloneNode(false);
		NamedNodeMap gAttrs = g.getAttributes();

		for (int i = 0; i < gAttrs.getLength(); i++) {
			Node attr = gAttrs.item(i);
			if (attr.getNodeName().equals("data-fontfamily")) {
				fontFamily = attr.getNodeValue();
			} else if (attr.getNodeName().equals("data-fontsize")) {
				fontSize = UnitUtil.convert(attr.getNodeValue());
			} else if (attr.getNodeName().equals("data-text")) {
				String value = attr.getNodeValue();
				if (Validates.isNotEmpty(value)) {
					value = value.replaceAll("-%6-%-%0-", "<");
				}
				text = value;
			} else if (attr.getNodeName().equals("data-letterspacing")) {
				String value = attr.getNodeValue();
				if (Validates.isFloat(value)) {
					// Rounded to whole units, e.g. "2.6" becomes 3; values that Validates.isFloat
					// rejects leave the default 0.
					letterSpacing = (int) Math.round(Double.parseDouble(value));
				}
			} else if (attr.getNodeName().equals("data-fontweight")) {
				// Only the integer 1 means bold; a non-integer value throws NumberFormatException
				// out of parse().
				isBold = Integer.parseInt(attr.getNodeValue()) == 1;
			}
		}

		// Walks svg, then g, then g; getChildNode returns null for a null parent, so a missing
		// level makes every deeper lookup null instead of throwing.
		Node svg = getChildNode(g, "svg");
		Node group = getChildNode(svg, "g");
		Node gpath = getChildNode(group, "g");

		if (svg != null && group != null && gpath != null) {
			NamedNodeMap gpathAttrs = gpath.getAttributes();
			for (int i = 0; i < gpathAttrs.getLength(); i++) {
				Node attr = gpathAttrs.item(i);
				if (attr.getNodeName().equals("transform")) {
					if (attr.getNodeValue().indexOf("skewX(-15)") != -1) {
						isItalic = true;
					}
				}
			}
		}

		Node path = getChildNode(gpath, "path");
		if (path != null) {
			NamedNodeMap pathAttrs = path.getAttributes();
			for (int i = 0; i < pathAttrs.getLength(); i++) {
				Node attr = pathAttrs.item(i);
				if (attr.getNodeName().equals("fill")) {
					color = attr.getNodeValue();
				}
			}
		}

		// Any line element under the inner group turns the underline on.
		Node line = getChildNode(gpath, "line");
		if (line != null) {
			isUnderline = true;
		}

	}

	/**
	 * Returns the first element child with exactly this name, skipping text nodes; returns null
	 * for a null node or when nothing matches.
	 */
	private Node getChildNode(Node node, String nodeName) {
		if (node != null) {
			NodeList nodelist = node.getChildNodes();
			for (int i = 0; i < nodelist.getLength(); i++) {
				Node child = nodelist.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if (child.getNodeName().equals(nodeName)) {
						return child;
					}
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * 衍生文本对应的svg代码，按文字间距偏移每个字符
	 */
	public String derive(String content) {
		// Null or empty content gives an empty string; otherwise the text is trimmed before
		// layout.
		if (Validates.isEmpty(content)) {
			return "";
		}

		content = content.trim();
		Element g = (Element) gwrap.cloneNode(false);
		g.setAttribute("data-text", content);
		// 1 and 0 match Font.BOLD and Font.PLAIN.
		int style = isBold ? 1 : 0;
		Font font = new Font(fontFamily, style, fontSize);
		LineMetrics lineMetrics = FontUtil.getLineMetrics(font, content);

		underlineThickness = String.valueOf(lineMetrics.getUnderlineThickness());
		underlineOffset = String.valueOf(lineMetrics.getUnderlineOffset());
		GlyphVector gv = font.createGlyphVector(FontUtil.frc, content);
		Rectangle2D rect = gv.getLogicalBounds();

		Element gInner = document.createElement("g");
		// Logical bounds start at minus the ascent, so shifting by its absolute value puts the
		// glyph tops at y 0; a y of -28 gives translate(0,28.0).
		gInner.setAttribute("transform", "translate(0," + Math.abs(rect.getY()) + ")");

		//字型，间距，下一个字型x的偏移
		double vx = 0, width = 0, whitespaceWidth = 0, preEndX = 0, x = 0;

		// 遍历生成字型对应的path
		for (int i = 0; i < content.length(); i++) {

			Shape shape = FontUtil.getShape(font, content, i);
			if (i == 0) {
				vx = shape.getBounds().getX();
			}

			String d = FontUtil.toPathData(shape); // 字符的path
			// Origin of this character in the full run: its outline position there minus its
			// bearing as a lone glyph.
			double curX = gv.getGlyphOutline(i).getBounds().getX() - shape.getBounds().getX();

			// Blanks have no path data; they take the measured blank width and start where the
			// previous slot ended, so blanks met before any measurement get width 0.
			if (d.length() == 0) { // 空白字符使用空白宽度，接在上一字符之后
				width = whitespaceWidth;
				curX = preEndX;
			} else {

				if (i < content.length() - 1) {
					if (gv.getGlyphOutline(i + 1).getBounds().getX() == 0) { // 下一个为空字符
						// The next glyph has no outline, so this slot is estimated as the glyph
						// width plus its bearing on both sides.
						width = shape.getBounds().getX() * 2 + shape.getBounds().getWidth();
						if (whitespaceWidth == 0) { // 记录宽度
							int count = 0;
							double nextX = 0;
							for (int j = i + 1; j < content.length(); j++) {
								if (gv.getGlyphOutline(j).getBounds().getX() != 0) {
									Shape nextShape = FontUtil.getShape(font, content, j);
									nextX = gv.getGlyphOutline(j).getBounds().getX() - nextShape.getBounds().getX();
									break;
								} else {
									++count;
								}
							}
							// Spreads the gap to the next visible glyph evenly over the blanks
							// counted: curX 10, width 20, next origin 50 and two blanks give (50 -
							// 10 - 20) / 2 = 10.
							whitespaceWidth = (nextX - curX - width) / count;
						}

					} else { // 非空字符
						Shape nextShape = FontUtil.getShape(font, content, i + 1);
						double nextX = gv.getGlyphOutline(i + 1).getBounds().getX() - nextShape.getBounds().getX();
						// Between visible glyphs the slot runs to the next character's origin.
						width = nextX - curX;
					}
				} else {
					// The last character's slot runs to the end of the logical bounds.
					width = rect.getWidth() - curX;
				}

			}
			// 创建字型路径
			// 添加文字间距字段
			x = curX + letterSpacing * i;
			Element gpath = createGpath(x, width, shape.getBounds().getHeight(), d);
			gInner.appendChild(gpath);
			preEndX = curX + width;
		}

		// Only a negative bearing moves the viewBox origin; positive ones are clamped to 0.
		vx = vx >= 0 ? 0 : vx; // x轴偏移不大于0
		Element svg = createSvgElement(rect.getWidth() + Math.tan(-15) * rect.getHeight() / 2, rect.getHeight(), vx);

		g.appendChild(svg);
		svg.appendChild(gInner);
		String xml = toXml(g);
		// Drops the first 38 characters, the XML declaration that toXml leaves in front.
		return xml.substring(38);
	}

	/**
	 * viewBox reads x 0 width height, e.g. x -1.5, width 120 and height 40 give "-1.5 0 120.0
	 * 40.0"; preserveAspectRatio none lets the content stretch.
	 */
	private Element createSvgElement(double width, double height, double x) {
		Element svg = document.createElement("svg");
		svg.setAttribute("preserveAspectRatio", "none");
		svg.setAttribute("width", width + "");
		svg.setAttribute("height", height + "");
		svg.setAttribute("viewBox", new StringBuilder().append(x).append(" 0 ").append(width).append(" ").append(height).toString());
		return svg;
	}

	private Element createGpath(double x, double width, double height, String data) {
		Element g = document.createElement("g");
		g.setAttribute("class", "font-path");
		// skewX(-15) is the same marker parse() uses to detect italic, so a derived element parses
		// back with the same style.
		String transform = "translate(" + x + ", 0) skewX(0)";
		if (isItalic) {
			transform = "translate(" + x + ", 0) skewX(-15)";
		}
		g.setAttribute("transform", transform);
		g.setAttribute("data-width", String.valueOf(width));
		g.setAttribute("data-heihgt", String.valueOf(height));
		Element path = document.createElement("path");
		path.setAttribute("fill", color);
		path.setAttribute("d", data);
		g.appendChild(path);

		// The underline spans the character's slot from 0 to width at the underline offset, drawn
		// in the text colour.
		if (isUnderline) {
			Element line = document.createElement("line");
			line.setAttribute("x1", "0");
			line.setAttribute("x2", width + "");
			line.setAttribute("y1", underlineOffset);
			line.setAttribute("y2", underlineOffset);
			line.setAttribute("stroke", color);
			line.setAttribute("stroke-width", underlineThickness);
			g.appendChild(line);
		}
		return g;
	}

	/**
	 * The output keeps the XML declaration; a TransformerException gives null.
	 */
	public String toXml(Node node) {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			t.transform(new DOMSource(node), new StreamResult(bos));
			return bos.toString(StandardCharsets.UTF_8);
		} catch (TransformerException e) {
			return null;
		}
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public int getFontSize() {
		return fontSize;
	}

	public String getText() {
		return text;
	}

}
