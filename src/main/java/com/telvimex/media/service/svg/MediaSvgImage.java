/*
 * Converts an image layer, a g wrapping an svg whose inner g holds an image, into one image
 * element of the shared document. parse collects the opacity, the href and the viewBox size as
 * width and height. It also builds one matrix from the outer transform and the scale between the
 * svg size and its viewBox. toElement copies these onto a new image and adds overflow visible.
 */
package com.telvimex.media.service.svg;

import com.telvimex.media.service.util.MatrixUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.telvimex.kernel.util.Arrays;
import org.telvimex.kernel.util.Strings;

/**
 * image图层信息处理
 */
public class MediaSvgImage extends MediaSvgElement
{
	private MediaSvgDocument mediaSvgDoc;
	private Element node = null;

	private float width; // 只有svg的基本尺寸, 若要换成图片, 使用缩放
	private float height;

	private float sx = 1;
	private float sy = 1;

	private Map<String, String> attributeMap = new HashMap<String, String>();

	public MediaSvgImage(String svgCode)
	{
		super(svgCode);
	}

	public MediaSvgImage(MediaSvgDocument mediaSvgDoc, Element node)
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
		analysis(transform);

		Element svg = getChildNode(g, "svg");
		// 原始尺寸
		float w = Float.parseFloat(svg.getAttribute("width"));
		float h = Float.parseFloat(svg.getAttribute("height"));
		String viewBox = svg.getAttribute("viewBox");
		// The raw viewBox numbers become the image's width and height, so the image is laid out at
		// its intrinsic size and the transform scales it. E.g. viewBox "0 0 100 50" with width 200
		// gives width 100 and sx 2.
		String[] vbs = Strings.split(viewBox, " ");

		// 宽、高
		attributeMap.put("width", vbs[2]);
		attributeMap.put("height", vbs[3]);

		width = Float.parseFloat(vbs[2]);
		height = Float.parseFloat(vbs[3]);

		// 缩放
		sx = w / width;
		sy = h / height;

		// Must follow analysis and the scale computation, since the matrix reads tx, ty, deg, rx,
		// ry, sx and sy.
		matrixOperation();

		Element subg = getChildNode(svg, "g");
		// The inner g and its image must exist, or reading the href fails on null.
		Element image = getChildNode(subg, "image");
		attributeMap.put("xlink:href", image.getAttribute("xlink:href"));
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
		float[] m2 = new float[] { (float) Math.cos(theta), (float) Math.sin(theta), (float) -Math.sin(theta), (float) Math.cos(theta), rx, ry };
		float[] m3 = new float[] { 1, 0, 0, 1, -rx, -ry };
		// 缩放矩阵
		float[] m4 = new float[] { sx, 0, 0, sy, 0, 0 };

		float[] flatmatrix = MatrixUtil.matrixMultiply(m1, m2, m3, m4);
		String transform = new StringBuilder("matrix(").append(Arrays.toString(flatmatrix, " ")).append(")").toString();
		attributeMap.put("transform", transform);
	}

	@Override
	public Element toElement()
	{
		// Nothing is moved from the source tree here, unlike the group and background, so repeated
		// calls build equivalent elements.
		Element image = document.createElement("image");
		for (String key : attributeMap.keySet())
		{
			image.setAttribute(key, attributeMap.get(key));
		}
		image.setAttribute("overflow", "visible");

		return image;
	}

	public String toXml()
	{
		Element image = toElement();
		return super.toXml(image);
	}
}
