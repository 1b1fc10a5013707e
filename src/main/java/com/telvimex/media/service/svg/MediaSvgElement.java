/*
 * Base for the SVG layer handlers: holds the parsed DOM document, the translate and rotate values
 * read from a transform attribute, and helpers that find children and serialize nodes. A handler
 * built from an SVG string becomes usable by calling init, which parses the string and then runs
 * the subclass parse. toElement is meant to follow parse, and toXml(Node) turns the resulting node
 * into text.
 */
package com.telvimex.media.service.svg;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * svg基础信息处理
 */
public abstract class MediaSvgElement
{
	/**
	 * Values of a layer's data-type attribute that MediaSvgDocument dispatches on.
	 */
	public final static int DOC_TYPE = 0;
	public final static int BG_TYPE = 1;
	public final static int IMAGE_TYPE = 2;
	public final static int TEXT_TYPE = 3;
	public final static int GROUP_TYPE = 4;

	protected String svgCode;

	protected Document document;

	/** 平移向量 */
	protected float tx = 0;
	protected float ty = 0;
	/** 旋转角 */
	protected float deg = 0;
	/** 旋转中心 */
	protected float rx = 0;
	protected float ry = 0;

	public MediaSvgElement(String svgCode)
	{
		this.svgCode = svgCode;
	}

	public void init()
	{
		// Handlers created from a parent document pass null code, so init does nothing for them
		// and their parse is called directly.
		if (svgCode == null)
			return;

		StringReader read = new StringReader(svgCode);
		InputSource is = new InputSource(read);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// 禁止加载外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e)
		{
			// 解析器不支持时保持默认
		}

		// A parse failure is thrown with its cause, before parse() would run on no document.
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(is);
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}

		// parse runs only after document is set, because subclasses read it.
		parse();
	}

	public abstract void parse();

	/**
	 * Returns the first direct element child with exactly this tag name, ignoring text nodes and
	 * deeper descendants, or null when none matches.
	 */
	protected Element getChildNode(Node node, String nodeName)
	{
		NodeList nodelist = node.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++)
		{
			Node child = nodelist.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(nodeName))
			{
				return (Element) child;
			}
		}

		return null;
	}

	/**
	 * Reads a transform shaped as two parenthesized groups: the first holds space-separated
	 * translate x and y, the second a comma-separated angle and centre. E.g. "translate(10 20)
	 * rotate(30,5,5)" sets tx=10, ty=20, deg=30, rx=5, ry=5. A missing group leaves the remaining
	 * fields at their current values.
	 */
	protected void analysis(String transform)
	{
		int ind = transform.indexOf('(');
		if (ind == -1)
			return;

		int ind1 = transform.indexOf(')', ind);
		if (ind1 == -1)
			return;

		String translate = transform.substring(ind + 1, ind1).trim();
		String[] ts = translate.split(" ");
		tx = Float.parseFloat(ts[0]);
		ty = Float.parseFloat(ts[1]);

		ind = transform.indexOf('(', ind1);
		if (ind == -1)
			return;

		ind1 = transform.indexOf(')', ind);
		if (ind1 == -1)
			return;

		String rotate = transform.substring(ind + 1, ind1).trim();
		String[] rs = rotate.split(",");
		deg = Float.parseFloat(rs[0]);
		rx = Float.parseFloat(rs[1]);
		ry = Float.parseFloat(rs[2]);
	}

	public Document getDocument()
	{
		return document;
	}

	public String getSvgCode()
	{
		return svgCode;
	}

	public abstract Element toElement();

	public String toXml(Node node)
	{
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "utf-8"); // 设置文档的编码

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			t.transform(new DOMSource(node), new StreamResult(bos));

			String xml = bos.toString(StandardCharsets.UTF_8);
			// Returns the serialized text minus its first 38 characters; a transformer failure
			// gives null instead of an exception.
			return xml.substring(38);
		}
		catch (TransformerException e)
		{
			return null;
		}
	}
}
