/*
 * Covers the editor's calls to the presenter endpoint over a server started once for the class.
 * The calls are the SVG material library, text turned into glyph paths, images brought in by URL,
 * Base64 or upload, QR codes made and read back, and the cache refresh. Replies are parsed with
 * fastjson, and files the calls produce are fetched back as bytes from the URLs named in the
 * replies. Helpers at the end build small PNGs and data URLs so each call receives real image
 * data.
 */
package com.telvimex.media.manage.presenter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MediaFont;
import com.telvimex.media.dbo.MediaTempImage;
import com.telvimex.media.service.cache.MediaFontCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/** The editor's calls J10, J11, J12, J16 and J18 over the presenter endpoint. */
class MediaPresenterTest
{
	/**
	 * A 40x20 red rectangle; getMediaSvg must return this exact text.
	 */
	private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\"><rect width=\"40\" height=\"20\" fill=\"red\"/></svg>";

	@BeforeAll
	static void start() throws Exception
	{
		WebTestSupport.start();
	}

	/** J10: doGetSvgCode saves materials with thumbnails; the library lists, pages, edits and hides them. */
	@Test
	void materialLibrary() throws Exception
	{
		// Two materials that differ only in their keywords, so a page size of 1 gives two pages.
		for (String keywords : new String[] { "edtest-a", "edtest-b" })
			assertEquals(200, WebTestSupport.call("MediaGetPresenter.doGetSvgCode", "svgCode", SVG, "typeCode", "svg", "catCode", "edtest", "keywords", keywords).statusCode());
		// Text that is not SVG is refused, and so is a category containing a parent-folder step.
		assertEquals(400, WebTestSupport.call("MediaGetPresenter.doGetSvgCode", "svgCode", "not svg", "typeCode", "svg", "catCode", "edtest").statusCode());
		assertEquals(400, WebTestSupport.call("MediaGetPresenter.doGetSvgCode", "svgCode", SVG, "typeCode", "svg", "catCode", "../edtest").statusCode());

		JSONObject page = query("catCode", "edtest", "pageSize", "1");
		assertEquals(2, page.getIntValue("totalPages"));
		JSONObject first = page.getJSONObject("result").getJSONArray("list").getJSONObject(0);
		long svgId = first.getLongValue("svgId");
		HttpResponse<byte[]> thumbnail = bytes(WebTestSupport.url(first.getString("svgThumbnail")));
		assertEquals(200, thumbnail.statusCode());
		// The thumbnail comes out 150 pixels wide although the SVG is 40 wide.
		assertEquals(150, ImageIO.read(new ByteArrayInputStream(thumbnail.body())).getWidth());
		assertEquals(SVG, JSON.parseObject(WebTestSupport.call("MediaPresenter.getMediaSvg", "svgId", "" + svgId).body()).getString("svgCode"));

		WebTestSupport.call("MediaPresenter.doAddMaterialKeywords", "svgId", "" + svgId, "keywords", "edtest-flower");
		// A search on part of the new keyword finds the material.
		assertEquals(svgId, query("catCode", "edtest", "q", "flower").getJSONObject("result").getJSONArray("list").getJSONObject(0).getLongValue("svgId"));
		// A very high sequence moves the material to the end of the list.
		WebTestSupport.call("MediaPresenter.doUpdateMaterialSeq", "svgId", "" + svgId, "svgSeq", "999999");
		JSONArray list = query("catCode", "edtest").getJSONObject("result").getJSONArray("list");
		assertEquals(svgId, list.getJSONObject(list.size() - 1).getLongValue("svgId"));
		// Status 1 hides the material, leaving one of the two.
		WebTestSupport.call("MediaPresenter.doUpdateMaterialStatus", "svgId", "" + svgId, "svgStatus", "1");
		assertEquals(1, query("catCode", "edtest").getJSONObject("result").getJSONArray("list").size());

		// A call without svgId is refused with its message and status 400.
		HttpResponse<String> refused = WebTestSupport.call("MediaPresenter.doAddMaterialKeywords", "keywords", "x");
		assertEquals(400, refused.statusCode());
		assertEquals("请选择素材ID", refused.body());
	}

	/** J11: text becomes glyph outlines per line, an empty line stays empty, a word's own font changes its path. */
	@Test
	void pathData() throws Exception
	{
		// The text "Ab\n\nC" gives three lines; the first holds two glyph paths, A and b, and path
		// data starts with a move command.
		JSONObject plain = pathData("");
		assertTrue(plain.getDoubleValue("lineHeight") > 0);
		JSONArray lines = JSON.parseArray(plain.getString("data"));
		assertEquals(3, lines.size());
		JSONArray glyphs = JSON.parseObject(lines.getString(0)).getJSONArray("pathList");
		assertEquals(2, glyphs.size());
		String d = JSON.parseObject(glyphs.getString(0)).getString("d");
		assertTrue(d.startsWith("M"), d);
		// a comma for the decimal point in the server's locale leaves the path data as it is
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try
		{
			JSONArray german = JSON.parseObject(JSON.parseArray(pathData("").getString("data")).getString(0)).getJSONArray("pathList");
			assertEquals(d, JSON.parseObject(german.getString(0)).getString("d"));
		}
		finally
		{
			Locale.setDefault(locale);
		}
		// The empty middle line answers an empty string rather than a list.
		assertEquals("", JSON.parseObject(lines.getString(1)).getString("pathList"));

		// A wordsList entry styles only the first character: its path changes, while the second
		// glyph's path stays the same as in the plain run.
		String word = JSON.toJSONString(List.of("{\"fontFamily\":\"DejaVu Serif\",\"fontWeight\":\"1\"}"));
		JSONArray styled = JSON.parseObject(JSON.parseArray(pathData(word).getString("data")).getString(0)).getJSONArray("pathList");
		assertNotEquals(d, JSON.parseObject(styled.getString(0)).getString("d"));
		assertEquals(JSON.parseObject(glyphs.getString(1)).getString("d"), JSON.parseObject(styled.getString(1)).getString("d"));
		// a text of line breaks only answers empty lines
		assertEquals(200, WebTestSupport.call("MediaPresenter.getPathData", "name", "DejaVu Sans", "style", "0", "fontSize", "12pt", "str", "\n", "wordsList", "").statusCode());
	}

	/** J12: a remote image, a Base64 image and an upload come in as UpllFiles; checkImage drops a bad one. */
	@Test
	void imagesIn() throws Exception
	{
		byte[] png = png(30, 20);
		// A local server on a free port serves the PNG, so downloadImage can fetch it from
		// 127.0.0.1.
		HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		remote.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		remote.start();
		try
		{
			String base = "http://127.0.0.1:" + remote.getAddress().getPort();
			HttpResponse<String> got = WebTestSupport.call("MediaPresenter.downloadImage", "imgUrl", base + "/a.png", "mediaId", "7301");
			// The stored file holds exactly the bytes that were served.
			assertArrayEquals(png, bytes(WebTestSupport.url(JSON.parseObject(got.body()).getString("fileUrl"))).body());
			HttpResponse<String> missing = WebTestSupport.call("MediaPresenter.downloadImage", "imgUrl", base + "/none.png", "mediaId", "7301");
			// A path the remote server does not know answers status 701.
			assertEquals(701, missing.statusCode());
			// the same server by a name that media.fetchInternalHosts does not list is internal: not fetched
			assertEquals(701, WebTestSupport.call("MediaPresenter.downloadImage", "imgUrl", base.replace("127.0.0.1", "localhost") + "/a.png", "mediaId", "7301").statusCode());
		}
		finally
		{
			// Stops the local server even when an assertion fails.
			remote.stop(0);
		}

		HttpResponse<String> local = WebTestSupport.call("MediaPresenter.saveLocalImage", "fileData", dataUrl(png), "mediaId", "7301");
		assertArrayEquals(png, bytes(WebTestSupport.url(JSON.parseObject(local.body()).getString("fileUrl"))).body());
		// GIF data is refused with status 500, unlike the 400 of other refusals.
		HttpResponse<String> gif = WebTestSupport.call("MediaPresenter.saveLocalImage", "fileData", "data:image/gif;base64," + Base64.getEncoder().encodeToString("GIF89a....".getBytes()), "mediaId", "7301");
		assertEquals(500, gif.statusCode());
		assertEquals("仅支持png、jpg格式的图片", gif.body());

		String fileId = JSON.parseObject(upload("a.png", png)).getString("fileId");
		assertEquals(200, WebTestSupport.call("MediaPresenter.checkImage", "fileId", fileId).statusCode());
		// 2000 pixels exceeds the 1920 limit, so checkImage refuses the upload and removes its
		// file, which then answers 404.
		JSONObject wide = JSON.parseObject(upload("wide.png", png(2000, 10)));
		HttpResponse<String> refused = WebTestSupport.call("MediaPresenter.checkImage", "fileId", wide.getString("fileId"));
		assertEquals("图片最大支持1920x1920像素的", refused.body());
		assertEquals(404, bytes(WebTestSupport.url(wide.getString("fileUrl"))).statusCode());
		// An unknown fileId is refused with status 400.
		assertEquals(400, WebTestSupport.call("MediaPresenter.checkImage", "fileId", "none").statusCode());

		// Records the upload as a temporary image row carrying its template id and type.
		WebTestSupport.call("MediaPresenter.doRecordUpload", "mediaId", "7301", "fileId", fileId, "type", "2");
		MediaTempImage temp = ORM.get(ZTable.class).item(MediaTempImage.class, new Selector("fileId", fileId));
		assertEquals(7301, temp.getMediaId());
		assertEquals(2, temp.getType());
		// Without mediaId no row is written.
		WebTestSupport.call("MediaPresenter.doRecordUpload", "fileId", "no-media-" + fileId);
		assertNull(ORM.get(ZTable.class).item(MediaTempImage.class, new Selector("fileId", "no-media-" + fileId)));
	}

	/** J16: a QR code made plain and with a logo both read back; refusals for empty text, a wrong logo type and a picture without a code. */
	@Test
	void qrcodes() throws Exception
	{
		String text = "https://example.com/card?id=7302";
		HttpResponse<String> plain = WebTestSupport.call("MediaPresenter.doCreateQrcode", "qrcodeText", text);
		// The logo is taken from a 120x120 PNG.
		HttpResponse<String> logo = WebTestSupport.call("MediaPresenter.doCreateQrcode", "qrcodeText", text, "showLogo", "logo.png", "qrcodeData", dataUrl(png(120, 120)));
		for (HttpResponse<String> made : List.of(plain, logo))
		{
			byte[] code = bytes(WebTestSupport.url(JSON.parseObject(made.body()).getString("fileUrl"))).body();
			// Each code image is read back with doAutoQrcode, which must answer the original text.
			HttpResponse<String> read = WebTestSupport.call("MediaPresenter.doAutoQrcode", "showLogo", "code.png", "qrcodeData", dataUrl(code));
			assertEquals(200, read.statusCode());
			assertEquals(text, read.body());
		}
		assertEquals("二维码文本不能为空", WebTestSupport.call("MediaPresenter.doCreateQrcode", "qrcodeText", "").body());
		// The logo is refused because of the .gif name in showLogo, even though the data itself is
		// a PNG.
		assertEquals("请上传jpg、png格式的图片", WebTestSupport.call("MediaPresenter.doCreateQrcode", "qrcodeText", text, "showLogo", "logo.gif", "qrcodeData", dataUrl(png(10, 10))).body());
		// A plain image with no code in it is refused with status 400.
		HttpResponse<String> none = WebTestSupport.call("MediaPresenter.doAutoQrcode", "showLogo", "blank.png", "qrcodeData", dataUrl(png(60, 60)));
		assertEquals(400, none.statusCode());
		assertEquals("二维码识别失败，请上传更清晰的", none.body());
	}

	/** J18: doRefreshCache reloads the caches from the database. */
	@Test
	void refreshCache() throws Exception
	{
		MediaFont font = new MediaFont();
		font.setFontName("EdTest Refresh");
		font.setFileName("edtest-refresh.ttf");
		font.setFontSvg("");
		font.setFontIndex(7303);
		ORM.get(ZTable.class).insert(font);
		// Inserting the row alone leaves the cache unchanged until the refresh call reloads it.
		assertTrue(Global.get(MediaFontCache.class).list().stream().noneMatch(f -> f.getFontName().equals("EdTest Refresh")));
		assertEquals(200, WebTestSupport.call("MediaPresenter.doRefreshCache").statusCode());
		assertTrue(Global.get(MediaFontCache.class).list().stream().anyMatch(f -> f.getFontName().equals("EdTest Refresh")));
	}

	/**
	 * Runs a material query with the given name and value pairs, and requires status 200.
	 */
	private static JSONObject query(String... nameValues) throws Exception
	{
		HttpResponse<String> reply = WebTestSupport.call("MediaPresenter.doQueryMaterial", nameValues);
		assertEquals(200, reply.statusCode());
		return JSON.parseObject(reply.body());
	}

	/**
	 * Asks for the paths of the fixed text "Ab\n\nC" in DejaVu Sans at 12pt, with optional
	 * per-character styles.
	 */
	private static JSONObject pathData(String wordsList) throws Exception
	{
		HttpResponse<String> reply = WebTestSupport.call("MediaPresenter.getPathData", "name", "DejaVu Sans", "style", "0", "fontSize", "12pt", "str", "Ab\n\nC", "wordsList", wordsList);
		assertEquals(200, reply.statusCode(), reply.body());
		return JSON.parseObject(reply.body());
	}

	/**
	 * Builds a black PNG with one red pixel at the centre; for 30x20 that pixel is (15, 10).
	 */
	private static byte[] png(int width, int height) throws Exception
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(width / 2, height / 2, 0xff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * Always labels the data as PNG, which every caller here passes.
	 */
	private static String dataUrl(byte[] png)
	{
		return "data:image/png;base64," + Base64.getEncoder().encodeToString(png);
	}

	/**
	 * Fetches a URL as raw bytes with a plain client and no sign-in.
	 */
	private static HttpResponse<byte[]> bytes(String url) throws Exception
	{
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/** Posts the file to /service/upload as the editor does, signed in; answers the reply. */
	private static String upload(String name, byte[] data) throws Exception
	{
		HttpResponse<String> reply = WebTestSupport.upload("/service/upload", name, data);
		assertEquals(200, reply.statusCode(), reply.body());
		return reply.body();
	}
}
