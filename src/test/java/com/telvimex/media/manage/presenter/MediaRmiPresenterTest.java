/*
 * Checks the upload that turns a Base64 zip of SVG pages into a template: the request goes through
 * WebTestSupport, then the database and files are read back. The zip builder writes two pages from
 * one SVG template, each with a text group, an image that points at logo.png, and a path. The test
 * makes four imports in a row. The first checks the stored canvas, backgrounds, materials and
 * uploaded image. The second checks that a same-named image in another template leaves the first
 * file alone. The third drops the logo from the zip, and the last rejects a name that leaves its
 * folder.
 */
package com.telvimex.media.manage.presenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaMaterial;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.uploadlarge.dbo.UpllFile;

/** J20: a zip of page SVGs (&lt;name&gt;/&lt;name&gt;_&lt;bid&gt;.svg and their images) becomes a template. */
class MediaRmiPresenterTest
{
	private static final String PAGE = "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"1087\" height=\"661\">"
		+ "<g data-text=\"1\"><text y=\"40\">%s</text></g><g><image xlink:href=\"logo.png\" width=\"20\" height=\"20\"/></g><path d=\"M0 0L10 10\"/></svg>";

	/**
	 * Builds the upload body: two page entries named name/name_0.svg and name/name_1.svg with
	 * "page0" and "page1" as their text, plus name/logo.png only when logo is true.
	 */
	private static String zip(String name, boolean logo) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream has to be closed before the bytes are read, because closing writes the zip's
		// central directory; without it the archive is incomplete.
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			for (int bid = 0; bid < 2; bid++)
			{
				zip.putNextEntry(new ZipEntry(name + "/" + name + "_" + bid + ".svg"));
				zip.write(String.format(PAGE, "page" + bid).getBytes(StandardCharsets.UTF_8));
			}
			if (logo)
			{
				zip.putNextEntry(new ZipEntry(name + "/logo.png"));
				// The logo's bytes end with the template name, so the logos of two templates
				// differ, and the later read of the first file can tell whose content it holds.
				zip.write(("\u0089PNG" + name).getBytes(StandardCharsets.UTF_8));
			}
		}
		// Base64 lets the binary zip travel as an ordinary text request parameter.
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	@Test
	void importSvgZip() throws Exception
	{
		WebTestSupport.start();
		assertEquals(200, WebTestSupport.call("MediaRmiPresenter.doImportSvg", "name", "j20card", "bytes", zip("j20card", true)).statusCode());

		ZTable table = ORM.get(ZTable.class);
		MediaCanvas canvas = table.item(MediaCanvas.class, new Selector("mediaName", "j20card"));
		// The page's pixel width is kept as is, and the expected millimetre width of 92 is what
		// 1087 px gives at 300 dpi (1087 / 300 × 25.4 ≈ 92.03).
		assertEquals(1087.0, canvas.getWidth());
		assertEquals(92.0, canvas.getWidthMm());
		long mediaId = canvas.getMediaId();
		assertEquals(2, table.count(MediaBg.class, new Selector("mediaId", mediaId)));
		List<MediaMaterial> page1 = table.list(MediaMaterial.class, new Selector("mediaId", mediaId).addMust("bid", 1).addOrderbyAsc("mid"));
		// In mid order, page 1 is expected to hold the text group (type 1), then the image group
		// (type 0), then the path (type 3), which is the order they appear in the SVG.
		assertEquals(List.of(1, 0, 3), page1.stream().map(MediaMaterial::getType).toList());
		assertTrue(page1.get(0).getSource().contains("page1"));
		UpllFile logo = table.item(UpllFile.class, page1.get(1).getFileId());
		assertTrue(page1.get(1).getSource().contains(logo.getFileUrl()), page1.get(1).getSource());
		String svgDir = Global.getString("cdr", "svgDir");
		// After the import, neither an unpacked folder nor a zip for this template may remain
		// under the configured svgDir.
		assertFalse(new File(svgDir, "j20card").exists() || new File(svgDir, "j20card.zip").exists());

		// another template's logo.png of the same day leaves this one's file as it was
		assertEquals(200, WebTestSupport.call("MediaRmiPresenter.doImportSvg", "name", "j20other", "bytes", zip("j20other", true)).statusCode());
		// The string is checked only with endsWith, because U+0089 turns into two bytes in UTF-8
		// and the file's first bytes do not compare cleanly as text.
		assertTrue(new String(Files.readAllBytes(Path.of(logo.getFilePath())), StandardCharsets.UTF_8).endsWith("PNGj20card"));

		// an image missing from the zip stays by name, with no file, and the import goes on
		assertEquals(200, WebTestSupport.call("MediaRmiPresenter.doImportSvg", "name", "j20nologo", "bytes", zip("j20nologo", false)).statusCode());
		long noLogo = table.item(MediaCanvas.class, new Selector("mediaName", "j20nologo")).getMediaId();
		MediaMaterial image = table.item(MediaMaterial.class, new Selector("mediaId", noLogo).addMust("bid", 1).addMust("mid", 1));
		assertTrue(image.getFileId() == null && image.getSource().contains("\"logo.png\""), image.getSource());

		// A name holding "../" is refused with this message in the body, before anything is
		// stored.
		assertEquals("媒体名称不合法", WebTestSupport.call("MediaRmiPresenter.doImportSvg", "name", "../j20", "bytes", zip("j20", true)).body());
	}
}
