/*
 * Sends the OCR call images drawn in memory and checks the text it reads back, a refused suffix
 * and an image with no text. picture draws each argument as a line of large black text on a white
 * PNG and returns it as a data URL.
 */
package com.telvimex.media.manage.presenter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telvimex.media.WebTestSupport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** J17: the editor posts a picture as a data URL with its suffix and gets back the text lines found in it. */
class OcrPresenterTest
{
	@Test
	void uploadOcrImageReturnsTextLines() throws Exception
	{
		WebTestSupport.start();
		// Two drawn lines are expected back in order, joined by CR LF.
		HttpResponse<String> read = WebTestSupport.call("MediaPresenter.doUploadOcrImage", "data", picture("HELLO WORLD", "PRINT 2024"), "suffix", "png");
		assertEquals(200, read.statusCode());
		assertEquals("HELLO WORLD\r\nPRINT 2024", read.body());

		// A suffix holding a path part is refused with 400 and a message before any text is read.
		HttpResponse<String> badSuffix = WebTestSupport.call("MediaPresenter.doUploadOcrImage", "data", picture("A"), "suffix", "../png");
		assertEquals(400, badSuffix.statusCode());
		assertEquals("扩展名不正确", badSuffix.body());

		// With no arguments the picture is plain white, and the call answers 400 because no text
		// was found.
		HttpResponse<String> blank = WebTestSupport.call("MediaPresenter.doUploadOcrImage", "data", picture(), "suffix", "png");
		assertEquals(400, blank.statusCode());
		assertEquals("未识别到有效文字", blank.body());
	}

	/** A white PNG with one line of large black text per argument, as a data URL. */
	private static String picture(String... lines) throws Exception
	{
		// A 900 × 300 image at 64 pt puts the baselines at y 110, 230, 350 and so on, 120 px
		// apart; two lines fit, and a third would run off the bottom.
		BufferedImage img = new BufferedImage(900, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 900, 300);
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 64));
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 40, 110 + 120 * i);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
	}
}
