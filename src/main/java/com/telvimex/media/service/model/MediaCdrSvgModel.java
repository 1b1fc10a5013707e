/*
 * Converts an SVG source into a MediaCanvas and MediaMaterial rows for one mediaId and bid.
 * parse() parses the source and sizes the canvas from the root svg's width and height. It then
 * turns each element child of that root into a material in document order: text (type 1) when it
 * carries data-text, image (type 0) when it holds an image element, and svg (type 3) otherwise.
 * For an image, the referenced file under fileDir is uploaded and its name in the source is
 * replaced by the uploaded URL, but only when the file's canonical path lies inside fileDir.
 */
package com.telvimex.media.service.model;

import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaMaterial;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.dao.MediaPathDao;
import com.telvimex.media.service.util.UnitUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Strings;
import org.telvimex.uploadlarge.dbo.UpllFile;

public class MediaCdrSvgModel {
	/**
	 * Base directory that image names in the source are resolved against; it also bounds which
	 * files uploadImage may read.
	 */
	private String fileDir; //根目录
	private String svgCode; //原画板的svg源码
	private Document document; //svg源码解析后的document
	private long mediaId;
	/**
	 * Copied into every material and background this instance creates.
	 */
	private int bid;

	private MediaCanvas canvas;
	/**
	 * parse() appends without clearing, so call it once per instance.
	 */
	private List<MediaMaterial> materialList = new ArrayList<MediaMaterial>();

	/**
	 * Only stores the inputs; nothing is parsed until parse().
	 */
	public MediaCdrSvgModel(String fileDir, long mediaId, int bid, String svgCode) {
		this.fileDir = fileDir;
		this.mediaId = mediaId;
		this.bid = bid;
		this.svgCode = svgCode;
	}

	/**
	 * A null source returns with no document, so parse() then fails; a parse error is thrown.
	 */
	public void init() {
		if (this.svgCode == null) {
			return;
		}
		StringReader read = new StringReader(this.svgCode);
		InputSource is = new InputSource(read);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			// 禁止加载外部实体和外部DTD
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			// namespaces kept, so a serialised <image> carries its xlink declaration
			factory.setNamespaceAware(true);
			builder = factory.newDocumentBuilder();
			this.document = builder.parse(is);
		} catch (Exception e) {
			// The cause is kept, and the message gets a fixed prefix.
			throw new IllegalArgumentException("SVG解析失败：" + e.getMessage(), e);
		}
	}

	/**
	 * 解析canvas和material
	 */
	public void parse() {
		// parse() runs init() itself, so each call reparses svgCode.
		this.init();
		// 1.获取svg对象
		Element svg = this.getChildNode(this.document, "svg");

		// 2.解析画板。
		this.parseCanvas(svg);

		// 3.解析素材组件。material有3类：svg组件、文字组件、图片组件
		NodeList nodes = svg.getChildNodes();
		// mid counts materials in document order as 0, 1, 2 and so on; setMid changes mid only, so
		// pos keeps the 0 set in createMediaMaterial.
		int mid = 0;
		for (int j = 0; j < nodes.getLength(); j++) {
			Node node = nodes.item(j);
			// Text and whitespace between elements are skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element ele = (Element) node;
				MediaMaterial m = this.parseMaterial(ele);
				if (m != null) {
					m.setMid(mid);
					this.materialList.add(m);
					mid += 1;
				}
			}
		}
	}

	/**
	 * 解析画板，取svg的宽高
	 */
	private void parseCanvas(Element svg) {
		// Both attributes must be plain numbers; a value with a unit such as 210mm throws
		// NumberFormatException.
		double width = Double.parseDouble(svg.getAttribute("width"));
		double height = Double.parseDouble(svg.getAttribute("height"));

		// Millimetre sizes are rounded to whole numbers at 300 dpi, the same dpi that
		// createMediaCanvas stores.
		double widthMm = Math.round(UnitUtil.pixel2mm(width, 300));
		double heightMm = Math.round(UnitUtil.pixel2mm(height, 300));
		this.canvas = this.createMediaCanvas(width, height, widthMm, heightMm);
	}

	/**
	 * 解析组件，有3种组件，gSvg,gText,gImage
	 */
	private MediaMaterial parseMaterial(Element ele) {
		MediaMaterial material = null;
		// Types are chosen by substring search on the serialised element, so data-text anywhere
		// inside wins over an image, and an image tag counts only when followed by a space.
		String source = this.toXml(ele);
		if (source.indexOf("data-text") != -1) { //文字组件
			material = createMediaMaterial(0, 1, source, null);
		} else if (source.indexOf("<image ") != -1) {//图片组件
			String imageName = MediaDao.getImageValue(source);
			// The name from MediaDao.getImageValue is joined to fileDir with a single slash.
			String imagePath = Strings.addEndsWith(fileDir, "/") + imageName;

			// 上传图片
			// An image that cannot be read or uploaded keeps its name and gets no fileId.
			UpllFile upllFile = this.uploadImage(imagePath);
			if (upllFile != null) {
				// replace swaps every occurrence of the name in the source, not only the one in
				// the image reference.
				source = source.replace(imageName, upllFile.getFileUrl());
			}
			material = createMediaMaterial(0, 0, source, upllFile == null ? null : upllFile.getFileId());
		} else { //SVG组件 
			material = createMediaMaterial(0, 3, source, null);
		}
		return material;
	}

	/**
	 * Returns the first element child with this node name; node must not be null.
	 */
	protected Element getChildNode(Node node, String nodeName) {
		NodeList nodelist = node.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node child = nodelist.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals(nodeName)) {
					return (Element) child;
				}
			}
		}
		return null;
	}

	public Document getDocument() {
		return document;
	}

	public String getSvgCode() {
		return svgCode;
	}

	public MediaCanvas getCanvas() {
		return canvas;
	}

	public void setCanvas(MediaCanvas canvas) {
		this.canvas = canvas;
	}

	public List<MediaMaterial> getMaterialList() {
		return materialList;
	}

	public void setMaterialList(List<MediaMaterial> materialList) {
		this.materialList = materialList;
	}

	/*************************************  create canvas  *****************************************/

	public MediaCanvas createMediaCanvas(double width, double height, double widthMm, double heightMm) {
		// One timestamp serves as both creation and update time.
		String time = DateTimes.getDateTimeString();
		MediaCanvas canvas = new MediaCanvas();
		canvas.setMediaId(this.mediaId);
		canvas.setMediaName("未命名");
		canvas.setStatus(0);
		canvas.setIsEdit(0);
		canvas.setMediaUrl(null);
		canvas.setDpi(300);
		canvas.setBleedSize(2.0);
		canvas.setCreateMode(0);
		canvas.setModify(true);
		canvas.setCreateTime(time);
		canvas.setUpdateTime(time);
		canvas.setWidth(width);
		canvas.setHeight(height);
		canvas.setWidthMm(widthMm);
		canvas.setHeightMm(heightMm);
		canvas.setOddEven(0L);
		return canvas;
	}

	/*************************************  create bg  *****************************************/

	public MediaBg createMediaBg(double width, double height) {
		// The source is a white rectangle filling an svg of the given size; the doubles print in
		// forms such as 800.0.
		MediaBg bg = new MediaBg();
		bg.setMediaId(this.mediaId);
		bg.setBid(this.bid);

		bg.setOddEven(0L);
		bg.setFileId(null);
		bg.setBgUrl(null);
		bg.setBgMinUrl(null);
		bg.setSource("<svg width=\"" + width + "\" height=\"" + height
				+ "\" preserveAspectRatio=\"none\" ><rect x=\"0\" y=\"0\" width=\"100%\" height=\"100%\" fill=\"#ffffff\"></rect></svg>");
		return bg;
	}

	/*************************************  create material  *****************************************/

	public MediaMaterial createMediaMaterial(int mid, int type, String source, String fileId) {
		// mid is also used as pos.
		MediaMaterial m = new MediaMaterial();
		m.setMediaId(this.mediaId);
		m.setBid(this.bid);
		m.setMid(mid);
		m.setPos(mid);
		m.setType(type);
		m.setStatus(0);
		m.setFileId(fileId);
		m.setSource(source);
		return m;
	}

	/**
	 * node转成xml，并去掉开头的xml声明
	 */
	public String toXml(Node node) {
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			t.transform(new DOMSource(node), new StreamResult(bos));
			String xml = bos.toString(StandardCharsets.UTF_8);
			// 去掉默认的<?xml version="1.0" encoding="UTF-8" standalone="no"?>
			return xml.substring(38);

		} catch (TransformerException e) {
			// Null on a TransformerException.
			return null;
		}
	}

	/**
	 * The path check comes before any read; any read or upload error is printed and gives null, so
	 * the caller keeps the local name and a null fileId.
	 */
	private UpllFile uploadImage(String imagePath) {
		String name = Files.getFileName(imagePath);
		if (!isInFileDir(imagePath)) {
			return null;
		}
		try {
			byte[] bytes = Files.read(imagePath);
			String curDate = DateTimes.getDateTime8String();
			// 上传文件
			String filePath = MediaPathDao.getDesignMaterialLocalPre(curDate) + Ids.longId() + "_" + name;//同日其他模板的同名图片不覆盖
			return MediaPathDao.createUpllFile(bytes, filePath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean isInFileDir(String path) {
		try {
			// Canonical paths resolve .. and links before the comparison.
			String base = new File(Strings.addEndsWith(fileDir == null ? "" : fileDir, "/")).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator stops a sibling such as base2 from matching base as a
			// prefix; an IOException counts as outside.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
