/*
 * Converts a group layer, a g holding an svg with its own viewBox, into one g of the shared
 * document. parse reads the opacity and the outer transform and derives the scale from the svg's
 * size against its viewBox. It then folds translation, rotation and scale into a single matrix
 * attribute. toElement creates the g with those attributes and moves the svg's element children
 * into it.
 */
package com.telvimex.media.service.svg;

import com.telvimex.media.service.util.MatrixUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.telvimex.kernel.util.Arrays;
import org.telvimex.kernel.util.Strings;

/**
 * group图层信息处理
 */
public class MediaSvgGroup extends MediaSvgElement
{
	private MediaSvgDocument mediaSvgDoc;
	private Element node = null;

	private float width; // 只有svg的基本尺寸, 若要换成图片, 使用缩放
	private float height;

	private float sx = 1;
	private float sy = 1;

	private Map<String, String> attributeMap = new HashMap<String, String>();

	public MediaSvgGroup(String svgCode)
	{
		super(svgCode);
	}

	public MediaSvgGroup(MediaSvgDocument mediaSvgDoc, Element node)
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

		// 透明度
		attributeMap.put("opacity", g.getAttribute("opacity"));
		// 平移与旋转
		String transform = g.getAttribute("transform");
		// Fills tx, ty, deg, rx and ry in the base class, which matrixOperation reads.
		analysis(transform);

		Element svg = getChildNode(g, "svg");
		// 原始尺寸
		float w = Float.parseFloat(svg.getAttribute("width"));
		float h = Float.parseFloat(svg.getAttribute("height"));
		String viewBox = svg.getAttribute("viewBox");
		String[] vbs = Strings.split(viewBox, " ");
		width = Float.parseFloat(vbs[2]);
		height = Float.parseFloat(vbs[3]);

		// 缩放
		sx = w / width;
		// sx and sy map viewBox units to the rendered size: a width of 300 over a viewBox width of
		// 150 gives sx = 2.
		sy = h / height;

		matrixOperation();
	}

	/*
	 * 矩阵运算
	 */
	protected void matrixOperation()
	{
		// 平移矩阵
		float[] m1 = new float[] { 1, 0, 0, 1, tx, ty };
		// 旋转矩阵
		// 角度转弧度
		double theta = ((double) deg * 2 * Math.PI / 360);
		// Degrees become radians: 90 gives π/2, so cos ≈ 0, sin = 1 and m2 ≈ {0, 1, -1, 0, rx,
		// ry}.
		float[] m2 = new float[] { (float) Math.cos(theta), (float) Math.sin(theta), (float) -Math.sin(theta), (float) Math.cos(theta), rx, ry };
		// m3 undoes the shift to the centre that m2 carries, so together they rotate about (rx,
		// ry) rather than the origin.
		float[] m3 = new float[] { 1, 0, 0, 1, -rx, -ry };
		// 缩放矩阵
		float[] m4 = new float[] { sx, 0, 0, sy, 0, 0 };

		// Each matrix uses the six-value SVG order a b c d e f, and the factors are passed in
		// translate, rotate, scale order.
		float[] flatmatrix = MatrixUtil.matrixMultiply(m1, m2, m3, m4);
		String transform = new StringBuilder("matrix(").append(Arrays.toString(flatmatrix, " ")).append(")").toString();
		attributeMap.put("transform", transform);
	}

	@Override
	public Element toElement()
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

		// As in the background, children are moved out of the source svg, so toElement gives a
		// filled g only once per parse.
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

	public String toXml()
	{
		Element group = toElement();
		return super.toXml(group);
	}
}
