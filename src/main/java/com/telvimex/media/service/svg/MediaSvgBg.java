/*
 * Turns one background layer, a g wrapping an svg, into one element of the same document. parse
 * inspects the inner svg, records one of three kinds in bgType and stores matching attributes.
 * toElement must run afterwards to emit a rect, image or g built from those attributes. When built
 * with a parent MediaSvgDocument it works on that document's node; when built from code, it reads
 * the first g of its own parsed document.
 */
package com.telvimex.media.service.svg;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.telvimex.kernel.util.Arrays;
import org.telvimex.kernel.util.Strings;

/**
 * 背景图层信息处理
 */
public class MediaSvgBg extends MediaSvgElement
{
	private MediaSvgDocument mediaSvgDoc;
	private Element node = null;

	/**
	 * 0 means a plain colour rect, 1 an image and 2 nested svg graphics; parse sets it and
	 * toElement switches on it.
	 */
	private int bgType = 0;

	private Map<String, String> attributeMap = new HashMap<String, String>();

	public MediaSvgBg(String svgCode)
	{
		super(svgCode);
	}

	public MediaSvgBg(MediaSvgDocument mediaSvgDoc, Element node)
	{
		super(null);
		this.mediaSvgDoc = mediaSvgDoc;
		this.document = mediaSvgDoc.getDocument();
		this.node = node;
	}

	public MediaSvgDocument getMediaSvgDoc()
	{
		return mediaSvgDoc;
	}

	@Override
	public void parse()
	{
		Element g = node;
		if (g == null)
			g = getChildNode(document, "g");

		// The svg must exist, and in the colour case its rect as well, or the getAttribute calls
		// below fail on null.
		Element svg = getChildNode(g, "svg");
		Element image = getChildNode(svg, "image");
		Element subG = getChildNode(svg, "g");

		// 判断图片、纯色还是svg
		if (image != null)
		{
			// 图片
			bgType = 1;
			attributeMap.put("preserveAspectRatio", "none");
			attributeMap.put("width", svg.getAttribute("width"));
			attributeMap.put("height", svg.getAttribute("height"));
			attributeMap.put("xlink:href", image.getAttribute("xlink:href"));
		}
		else if (subG == null)
		{
			// 纯色
			Element rect = getChildNode(svg, "rect");

			attributeMap.put("width", svg.getAttribute("width"));
			attributeMap.put("height", svg.getAttribute("height"));
			attributeMap.put("fill", rect.getAttribute("fill"));
		}
		else
		{
			// svg时
			bgType = 2;
			// The scale maps viewBox units to the rendered size: width 200 and height 100 with
			// viewBox "0 0 100 50" give sx = 200/100 = 2 and sy = 100/50 = 2. A zero viewBox size
			// gives an infinite or NaN factor instead of an exception.
			float w = Float.parseFloat(svg.getAttribute("width"));
			float h = Float.parseFloat(svg.getAttribute("height"));
			String viewBox = svg.getAttribute("viewBox");
			String[] vbs = Strings.split(viewBox, " ");
			float width = Float.parseFloat(vbs[2]);
			float height = Float.parseFloat(vbs[3]);

			float sx = w / width;
			float sy = h / height;
			float[] flatmatrix = new float[] { sx, 0, 0, sy, 0, 0 };
			String transform = new StringBuilder("matrix(").append(Arrays.toString(flatmatrix, " ")).append(")").toString();
			attributeMap.put("transform", transform);
		}
	}

	@Override
	public Element toElement()
	{
		if (bgType == 0)
		{
			Element ele = document.createElement("rect");
			for (String key : attributeMap.keySet())
			{
				ele.setAttribute(key, attributeMap.get(key));
			}

			return ele;
		}
		else if (bgType == 1)
		{
			Element ele = document.createElement("image");
			for (String key : attributeMap.keySet())
			{
				ele.setAttribute(key, attributeMap.get(key));
			}

			return ele;
		}
		else
		{
			Element ele = document.createElement("g");
			for (String key : attributeMap.keySet())
			{
				ele.setAttribute(key, attributeMap.get(key));
			}

			Element g = node;
			if (g == null)
				g = getChildNode(document, "g");

			Element svg = getChildNode(g, "svg");

			// Children are moved, not copied, out of the source svg into the new g, so a second
			// toElement call finds no element children left; text and whitespace nodes stay behind
			// and are stepped over.
			NodeList nodelist = svg.getChildNodes();
			for (int i = 0; i < nodelist.getLength(); i++)
			{
				Node child = nodelist.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE)
				{
					// 移动后节点列表缩短，需回退下标
					ele.appendChild(child);
					i--;
				}
			}

			return ele;
		}
	}

	public String toXml()
	{
		Element element = toElement();
		return super.toXml(element);
	}
}
