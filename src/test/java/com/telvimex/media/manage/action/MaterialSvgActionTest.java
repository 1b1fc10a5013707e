/*
 * Exercises the SVG material console over HTTP. The first test posts SVG text and checks the
 * validation refusals, the 150-pixel-wide thumbnails served as image/png, the paged and filtered
 * list, the forms, and that update re-renders a thumbnail. The second test uploads images, which
 * are stored as svgCode carrying their size. It checks that update keeps an uploaded material's
 * code and that delete keeps an image file still named by a MediaImageUse row. Both tests share
 * one started program and tell their rows apart by catCode j2txt and j2up.
 */
package com.telvimex.media.manage.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MaterialSvg;
import com.telvimex.media.dbo.MediaImageUse;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.dao.MediaPathDao;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/** J2: SVG materials through /materialSvg.htm, from SVG text and from an uploaded image. */
class MaterialSvgActionTest
{
	/**
	 * One %s takes the fill colour as hex, so each format call gives a 100 by 50 rectangle in that
	 * colour.
	 */
	private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"50\"><rect width=\"100\" height=\"50\" fill=\"#%s\"/></svg>";

	/**
	 * Sorted by svgSeq, so in the first test the rows come back in the order they were posted with
	 * seq 1, 2 and 3.
	 */
	private static List<MaterialSvg> rows(String catCode) throws Exception
	{
		return ORM.get(ZTable.class).list(MaterialSvg.class, new Selector("catCode", catCode).addOrderbyAsc("svgSeq"));
	}

	private static HttpResponse<String> insertSvg(String typeCode, String seq, String svgCode) throws Exception
	{
		return WebTestSupport.post("/materialSvg.htm?method=insert", "typeCode", typeCode, "catCode", "j2txt", "keywords", "j2 " + typeCode, "svgSeq", seq, "svgCode", svgCode);
	}

	/** Thumbnail file on disk, checked to be served too. */
	private static File thumbnail(MaterialSvg svg) throws Exception
	{
		// The thumbnail url is fetched from the running server first, then
		// MediaPathDao.parseUplUrl maps the same url to the file on disk.
		HttpResponse<String> served = WebTestSupport.get(svg.getSvgThumbnail());
		assertEquals(200, served.statusCode());
		assertEquals("image/png", served.headers().firstValue("Content-Type").orElse(""));
		return new File(MediaPathDao.parseUplUrl(svg.getSvgThumbnail()));
	}

	/** Posts the console's multipart form (as a signed-in browser) with an image of that name and content. */
	private static HttpResponse<String> upload(String fileName, byte[] content) throws Exception
	{
		// svgSeq is sent empty; the stored rows then show 100, as asserted below.
		return WebTestSupport.upload("/materialSvg.htm?method=insert", fileName, content,
			"typeCode", "image", "catCode", "j2up", "keywords", "上传", "svgSeq", "", "isEdit", "1");
	}

	@Test
	void svgTextMaterialsListModifyUpdate() throws Exception
	{
		WebTestSupport.start();
		assertEquals(302, insertSvg("image", "1", String.format(SVG, "ff0000")).statusCode());
		assertEquals(302, insertSvg("text", "2", "<svg><text>j2</text></svg>").statusCode());
		assertEquals(302, insertSvg("bg", "3", String.format(SVG, "00ff00")).statusCode());
		// Non-SVG text and empty text are both refused for a non-text type with distinct messages,
		// and a catCode containing ../ is refused.
		assertTrue(insertSvg("bg", "4", "not svg").body().contains("非文字素材请输入正确格式的SVG内容"));
		assertTrue(insertSvg("bg", "4", "").body().contains("svg内容不能为空"));
		assertTrue(WebTestSupport.post("/materialSvg.htm?method=insert", "typeCode", "bg", "catCode", "../x", "svgCode", "<svg/>").body().contains("请选择正确的素材分类"));

		List<MaterialSvg> rows = rows("j2txt");
		assertEquals(3, rows.size());
		MaterialSvg image = rows.get(0);
		// The 100-wide SVG gives a 150-wide thumbnail, the same width the 300-wide upload gets
		// below.
		assertEquals(150, ImageIO.read(thumbnail(image)).getWidth());
		// The text material gets an empty thumbnail.
		assertEquals("", rows.get(1).getSvgThumbnail());
		assertEquals(String.format(SVG, "ff0000"), image.getSvgCode());

		// paged, filtered list: one row per page, the filters kept in the paging link
		String page2 = WebTestSupport.get("/materialSvg.htm?catCode=j2txt&page.size=1&page=2").body();
		// With page.size=1, page 2 of 3 holds only the second row.
		assertTrue(page2.contains("第2/3页") && page2.contains(">" + rows.get(1).getSvgId() + "<") && !page2.contains(">" + image.getSvgId() + "<"), page2);
		// The next-page link keeps catCode and page.size.
		assertTrue(page2.contains("href=\"/materialSvg.htm?page=3&catCode=j2txt&page.size=1\""), page2);
		assertTrue(WebTestSupport.get("/materialSvg.htm?typeCode=bg&svgKeywords=j2").body().contains(">" + rows.get(2).getSvgId() + "<"));
		String add = WebTestSupport.get("/materialSvg.htm?method=add").body();
		// The add form's count matches all MaterialSvg rows in the shared database, not just this
		// test's.
		assertTrue(add.contains("现有素材" + ORM.get(ZTable.class).count(MaterialSvg.class) + "个") && add.contains("enctype=\"multipart/form-data\""), add);
		assertTrue(WebTestSupport.get("/materialSvg.htm?method=modify&svgId=" + image.getSvgId()).body().contains("fill=&quot;#ff0000&quot;"));
		assertTrue(WebTestSupport.get("/materialSvg.htm?method=modify").body().contains("请选择素材"));

		// update re-renders hand-entered SVG into <svgId>_thumbnail.png
		assertEquals(302, WebTestSupport.post("/materialSvg.htm?method=update", "svgId", "" + image.getSvgId(), "isUpload", "0", "typeCode", "image", "catCode", "j2txt",
			"keywords", "新", "svgStatus", "1", "svgSeq", "1", "isEdit", "1", "svgCode", String.format(SVG, "0000ff")).statusCode());
		// Reading the row back after the update: svgCode, keywords and status are replaced, and
		// the thumbnail is named <svgId>_thumbnail.png.
		MaterialSvg updated = ORM.get(ZTable.class).item(MaterialSvg.class, image.getSvgId());
		assertEquals(String.format(SVG, "0000ff"), updated.getSvgCode());
		assertEquals("新", updated.getKeywords());
		assertEquals(1, updated.getSvgStatus());
		assertTrue(updated.getSvgThumbnail().endsWith("/" + image.getSvgId() + "_thumbnail.png"));
		// 0xff0000ff is opaque blue in ARGB; point (75,30) lies inside the rectangle in the scaled
		// thumbnail, so the new colour was rendered.
		assertEquals(0xff0000ff, ImageIO.read(thumbnail(updated)).getRGB(75, 30));
	}

	@Test
	void uploadedImageMaterialsAndDelete() throws Exception
	{
		WebTestSupport.start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 300 by 200 RGB PNG.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		assertEquals(302, upload("a.png", png.toByteArray()).statusCode());
		assertEquals(302, upload("b.png", png.toByteArray()).statusCode());
		// The file is named c.png but holds GIF bytes and is refused with 400, so the check looks
		// at more than the extension.
		HttpResponse<String> refused = upload("c.png", "GIF89a".getBytes(StandardCharsets.US_ASCII));
		assertEquals(400, refused.statusCode());
		assertTrue(refused.body().contains("仅支持png、jpg格式的图片"));

		List<MaterialSvg> rows = rows("j2up");
		assertEquals(2, rows.size());
		MaterialSvg used = rows.get(0), unused = rows.get(1);
		assertEquals(1, used.getIsUpload());
		assertEquals(1, used.getIsEdit());
		assertEquals(100, used.getSvgSeq());
		// The upload is wrapped in svgCode with its width and height written as decimals.
		assertTrue(used.getSvgCode().contains("width=\"300.0\" height=\"200.0\""), used.getSvgCode());
		// MediaDao.getImageValue pulls the image url out of svgCode, and the server must serve it.
		String usedUrl = MediaDao.getImageValue(used.getSvgCode());
		assertEquals(200, WebTestSupport.get(usedUrl).statusCode());
		File usedThumbnail = thumbnail(used);
		assertEquals(150, ImageIO.read(usedThumbnail).getWidth());

		// update leaves an uploaded material's svgCode and thumbnail as they are
		assertEquals(302, WebTestSupport.post("/materialSvg.htm?method=update", "svgId", "" + used.getSvgId(), "isUpload", "1", "typeCode", "image", "catCode", "j2up",
			"keywords", "k", "svgStatus", "0", "svgSeq", "5", "isEdit", "0", "svgCode", "<svg/>").statusCode());
		// svgCode is unchanged even though <svg/> was posted, because the row is an upload.
		assertEquals(used.getSvgCode(), ORM.get(ZTable.class).item(MaterialSvg.class, used.getSvgId()).getSvgCode());

		// delete: the image file stays while a MediaImageUse row names its url; thumbnails always go
		MediaImageUse use = new MediaImageUse();
		// A use row naming usedUrl marks that image as still referenced when its material is
		// deleted.
		use.setFileId("j2use");
		use.setUrl(usedUrl);
		use.setNum(1);
		use.setOperateTime("2024-01-01 00:00:00");
		ORM.get(ZTable.class).insert(use);
		File usedFile = new File(MediaPathDao.parseUplUrl(usedUrl));
		File unusedFile = new File(MediaPathDao.parseUplUrl(MediaDao.getImageValue(unused.getSvgCode())));
		assertEquals(302, WebTestSupport.get("/materialSvg.htm?method=delete&svgId=" + used.getSvgId()).statusCode());
		assertEquals(302, WebTestSupport.get("/materialSvg.htm?method=delete&svgId=" + unused.getSvgId()).statusCode());
		// The referenced image file survives while the unreferenced one is removed, and the
		// deleted material's thumbnail goes either way.
		assertTrue(usedFile.isFile());
		assertFalse(unusedFile.exists());
		assertFalse(usedThumbnail.exists());
		assertTrue(rows("j2up").isEmpty());
	}
}
