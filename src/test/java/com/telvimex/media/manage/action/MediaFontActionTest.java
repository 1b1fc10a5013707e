/*
 * Exercises font installation and upkeep through the web server, and checks the SVG preview that
 * FontUtil.font2Svg draws. Installation reads font files from /opt/fonts/font. A face that is not
 * yet in the table gets a row with status 0, and its file moves to font_use. A face already known
 * moves to font_exist, and an empty folder is refused with status 400. Index and status changes go
 * through MediaFontAction calls and are checked both in the table and in MediaFontCache, which
 * stops listing a font once its status is 1.
 */
package com.telvimex.media.manage.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MediaFont;
import com.telvimex.media.service.cache.MediaFontCache;
import com.telvimex.media.service.util.FontUtil;

import java.awt.Font;
import java.io.File;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;

/** J5: fonts: the /mediaFont.htm list and the MediaFontAction calls of the presenter endpoint. */
class MediaFontActionTest
{
	/** A TrueType font that the system lacks: the one OpenPDF carries for its own use. */
	private static final String FONT = "/font-fallback/LiberationSans-Regular.ttf";

	/**
	 * Copies the bundled font into the install folder under the given name, creating the folder
	 * first and replacing any earlier copy; every call copies the same face, so the second install
	 * meets a font that is already known.
	 */
	private static void pending(String fileName) throws Exception
	{
		Files.createDirectories(Path.of("/opt/fonts/font"));
		try (InputStream in = MediaFontActionTest.class.getResourceAsStream(FONT))
		{
			Files.copy(in, Path.of("/opt/fonts/font", fileName), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	void installListOrderAndStatus() throws Exception
	{
		WebTestSupport.start();
		// Rows are keyed by the face name read from the file, so a row left over from an earlier
		// run is deleted first; otherwise the first install would be taken as a known font.
		String fontName = Font.createFont(Font.TRUETYPE_FONT, MediaFontActionTest.class.getResourceAsStream(FONT)).getFontName();
		ORM.get(ZTable.class).delete(MediaFont.class, fontName);
		try
		{
			// a new font: SVG preview in its own face, not the fallback's, row with status 0, file moved to font_use
			pending("j5-new.ttf");
			assertEquals(200, WebTestSupport.call("MediaFontAction.doCreateFont").statusCode());
			MediaFont font = ORM.get(ZTable.class).item(MediaFont.class, fontName);
			assertEquals("j5-new.ttf", font.getFileName());
			assertEquals(0, font.getFontStatus());
			HttpResponse<String> preview = WebTestSupport.get(font.getFontSvg());
			assertTrue(preview.body().startsWith("<svg") && preview.body().contains("<path"), preview.body());
			// A name that matches no font is drawn in a fallback face; the preview must differ
			// from that drawing, which shows it used the installed face.
			assertNotEquals(FontUtil.font2Svg("j5-no-such-font", 0, 22, fontName), preview.body());
			assertTrue(new File("/opt/fonts/font_use/j5-new.ttf").isFile());
			assertFalse(new File("/opt/fonts/font/j5-new.ttf").exists());

			// a known font goes to font_exist
			pending("j5-again.ttf");
			assertEquals(200, WebTestSupport.call("MediaFontAction.doCreateFont").statusCode());
			assertTrue(new File("/opt/fonts/font_exist/j5-again.ttf").isFile());
			assertFalse(new File("/opt/fonts/font/j5-again.ttf").exists());
			// Both pending files have been moved by now, so this third call finds the install
			// folder empty.
			HttpResponse<String> empty = WebTestSupport.call("MediaFontAction.doCreateFont");
			assertEquals(400, empty.statusCode());
			assertEquals("待安装字体目录[/opt/fonts/font]为空", empty.body());

			assertTrue(WebTestSupport.get("/mediaFont.htm?page.size=1000").body().contains(">" + fontName + "<"));
			assertEquals(200, WebTestSupport.call("MediaFontAction.doModifyFontIndex", "fontName", fontName, "fontIndex", "977").statusCode());
			assertEquals(977, ORM.get(ZTable.class).item(MediaFont.class, fontName).getFontIndex());
			// The new index shows in the cache straight away, without a refresh call.
			assertTrue(Global.get(MediaFontCache.class).list().stream().anyMatch(f -> f.getFontIndex() == 977));
			assertEquals(200, WebTestSupport.call("MediaFontAction.doModifyStatus", "fontName", fontName, "fontStatus", "1").statusCode());
			assertEquals(1, ORM.get(ZTable.class).item(MediaFont.class, fontName).getFontStatus());
			// Status 1 removes the font from the cache's list while its row stays in the table.
			assertTrue(Global.get(MediaFontCache.class).list().stream().noneMatch(f -> f.getFontName().equals(fontName)));

			// refusals: the Action's alerts with an error status
			HttpResponse<String> badIndex = WebTestSupport.call("MediaFontAction.doModifyFontIndex", "fontName", fontName, "fontIndex", "x");
			assertEquals(400, badIndex.statusCode());
			assertEquals("序号必须为正整数", badIndex.body());
			// A call without fontName is refused before the status is looked at.
			assertEquals("字体名称不能为空", WebTestSupport.call("MediaFontAction.doModifyStatus", "fontStatus", "1").body());
		}
		finally
		{
			// Runs even when an assertion fails, so a later run does not find these names already
			// in font_use or font_exist.
			Files.deleteIfExists(Path.of("/opt/fonts/font_use/j5-new.ttf"));
			Files.deleteIfExists(Path.of("/opt/fonts/font_exist/j5-again.ttf"));
		}
	}

	/** The preview's pen moves on by a blank's advance, so the words of a font name stay apart. */
	@Test
	void previewSpacesWords()
	{
		// Both previews are split at each translate(; the pieces compared below belong to the same
		// glyph, one piece later in the spaced text because the blank adds a glyph of its own.
		String[] spaced = FontUtil.font2Svg("DejaVu Sans", 0, 22, "a b").split("translate\\(");
		String[] joined = FontUtil.font2Svg("DejaVu Sans", 0, 22, "ab").split("translate\\(");
		// The blank's advance in DejaVu Sans at size 22, measured with FontUtil.frc; the x of the
		// compared glyph must grow by exactly this amount.
		float blank = new Font("DejaVu Sans", 0, 22).createGlyphVector(FontUtil.frc, " ").getGlyphMetrics(0).getAdvance();
		assertEquals(Double.parseDouble(joined[3].split(",")[0]) + blank, Double.parseDouble(spaced[4].split(",")[0]), 0.001);
	}
}
