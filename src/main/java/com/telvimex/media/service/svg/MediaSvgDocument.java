/*
 * Parses a whole layered SVG string and rebuilds it as flat output. After init has parsed the
 * text, parse takes the first root svg element and keeps a childless copy of it. It then converts
 * each layer child, chosen by its data-type, into a background, image, text or group handler, and
 * collects each handler's toElement result. toElement puts those results under the copy with
 * namespace and position attributes, and toXml serializes it.
 */
package com.telvimex.media.service.svg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * svg文档信息处理
 */
public class MediaSvgDocument extends MediaSvgElement
{
	/**
	 * 节点
	 */
	private final List<Element> itemList = new ArrayList<Element>();

	private Element svgElement;

	public MediaSvgDocument(String svgCode)
	{
		super(svgCode);
	}

	@Override
	public void parse()
	{
		NodeList nodelist = document.getChildNodes();
		Node parent = null;
		for (int i = 0; i < nodelist.getLength(); i++)
		{
			Node node = nodelist.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("svg"))
			{
				parent = node;
				// A shallow clone keeps the root's attributes but none of its original layers,
				// which are added back only as converted elements.
				svgElement = (Element) node.cloneNode(false);
				break;
			}
		}

		// With no svg root nothing is collected, and toElement later returns null.
		if (parent == null)
			return;

		NodeList nodes = parent.getChildNodes();
		for (int j = 0; j < nodes.getLength(); j++)
		{
			Node node = nodes.item(j);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				MediaSvgElement msele = null;

				Element ele = (Element) node;
				// A missing or non-numeric data-type makes parseInt throw and stops parsing;
				// numbers with no case, including DOC_TYPE, are dropped.
				int type = Integer.parseInt(ele.getAttribute("data-type"));
				switch (type)
				{
					case BG_TYPE:
						msele = new MediaSvgBg(this, ele);
						break;
					case IMAGE_TYPE:
						msele = new MediaSvgImage(this, ele);
						break;
					case TEXT_TYPE:
						msele = new MediaSvgText(this, ele);
						break;
					case GROUP_TYPE:
						msele = new MediaSvgGroup(this, ele);
						break;
					default:
						break;
				}

				if (msele != null)
				{
					// Each handler shares this document, so its output elements can be appended
					// straight onto the cloned root.
					msele.parse();
					itemList.add(msele.toElement());
				}
			}
		}
	}

	@Override
	public Element toElement()
	{
		if (svgElement == null)
			return null;

		svgElement.setAttribute("xmlns", "http://www.w3.org/2000/svg");
		svgElement.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
		svgElement.setAttribute("xml:space", "preserve");
		svgElement.setAttribute("x", "0px");
		svgElement.setAttribute("y", "0px");

		for (Element ele : itemList)
		{
			svgElement.appendChild(ele);
		}

		return svgElement;
	}

	public String toXml()
	{
		Element ele = toElement();
		return super.toXml(ele);
	}
}
