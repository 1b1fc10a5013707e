/*
 * Builds a two-page A6 PDF in a temporary folder and checks three forms of PdfUtil.pdfToImage. The
 * first writes every page into a folder, the second returns a single image, and the third writes
 * into a relative sub-folder and appends file paths and service URLs to lists the caller passes
 * in.
 */
package com.telvimex.media.service.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telvimex.kernel.util.codes.Base64;

/** J28: a PDF becomes one picture per page, in page order. */
class PdfUtilTest
{
	@Test
	void pdfToImageInItsThreeForms(@TempDir Path dir) throws Exception
	{
		String pdf = dir.resolve("two.pdf").toString();
		Document doc = new Document(PageSize.A6);
		PdfWriter.getInstance(doc, new FileOutputStream(pdf));
		doc.open();
		doc.add(new Paragraph("Page one"));
		doc.newPage();
		doc.add(new Paragraph("Page two"));
		// newPage between the two paragraphs gives exactly two pages.
		doc.close();
		String save = dir.toString() + "/";

		List<String> all = PdfUtil.pdfToImage(pdf, save, "jpg");
		assertEquals(2, all.size());
		// Output names carry a -<page index> suffix starting at 0, lie under the save folder, and
		// use the requested extension.
		assertTrue(all.get(0).startsWith(save) && all.get(0).endsWith("-0.jpg") && all.get(1).endsWith("-1.jpg"));
		BufferedImage page = ImageIO.read(new File(all.get(1)));
		// ImageIO detects the format from the bytes, so the .jpg name does not stop the read.
		assertNotNull(page, "written as PNG bytes");
		// One pixel per point: A6 is about 298 points wide, within 1.
		assertEquals(Math.round(PageSize.A6.getWidth()), page.getWidth(), 1);

		// With the trailing 1, only one image comes back.
		assertEquals(1, PdfUtil.pdfToImage(pdf, save, "png", 1).size());

		List<String> imgList = new ArrayList<>(), urlList = new ArrayList<>();
		// Files go under the base folder plus the sub-folder. The URL holds the sub-folder without
		// its outer slashes, Base64-encoded, and the file name's stem gets the page suffix while
		// keeping its extension.
		PdfUtil.pdfToImage(pdf, dir.toString(), "/thumb/2024/", "card.png", imgList, urlList);
		String mid = Base64.encodeFileUrlUTF8("thumb/2024");
		assertEquals(List.of(dir + "/thumb/2024/card-0.png", dir + "/thumb/2024/card-1.png"), imgList);
		assertEquals(List.of("/service/upl/" + mid + "/card-0.png", "/service/upl/" + mid + "/card-1.png"), urlList);
		assertTrue(new File(imgList.get(1)).isFile());

		// The same lists are reused, so this call must leave them untouched rather than clearing
		// them.
		PdfUtil.pdfToImage(pdf, dir.toString(), "thumb", "", imgList, urlList);
		assertEquals(2, imgList.size(), "an empty file name is refused, the lists stay as they were");
		assertEquals(2, urlList.size());
	}
}
