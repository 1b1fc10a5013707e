/*
 * Runs the CorelDRAW card import two ways against a temporary folder. The first way is the batch
 * timer, which reads pending attachment rows, fetches each file from a local ERP download server
 * and stores canvases, backgrounds, materials and uploaded images. The second way is direct:
 * Application and Document open a file and write one SVG per face, which MediaCdrSvgModel then
 * parses the way the SVG import does. setUp points the cdr and media config at the folder before
 * the database opens and writes the bitmap source image the card names. Each .cdr file holds the
 * card as JSON read from the test resources.
 */
package com.telvimex.media.service.cdr;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.telvimex.media.MediaTests;
import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaMaterial;
import com.telvimex.media.service.model.MediaCdrSvgModel;
import com.telvimex.media.service.task.CdrBatchImportTimer;
import com.telvimex.media.service.util.UnitUtil;

import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telvimex.kernel.Global;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.standin.ErpDownloadServer;
import org.telvimex.uploadlarge.dbo.UpllFile;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** The CorelDRAW import of a two-faced card (src/test/resources/cdr/card.json) through the stand-ins. */
class CdrImportTest
{
	/**
	 * JUnit makes one temporary folder for the class, holding the ERP files, the input, the output
	 * and the uploads.
	 */
	@TempDir
	static Path dir;
	private static HttpServer erp;

	@BeforeAll
	static void setUp() throws Exception
	{
		Files.createDirectories(dir.resolve("erp"));
		Files.createDirectories(dir.resolve("in"));
		// The download URL ends in "attaId=", so an attachment id is appended to fetch the
		// matching file under erp/.
		erp = ErpDownloadServer.start(0, dir.resolve("erp").toString());
		Global.set("cdr", "cdrDir", dir.resolve("in").toString());
		Global.set("cdr", "cdrDestDir", dir.resolve("out").toString());
		Global.set("cdr", "erpDownloadUrl", "http://127.0.0.1:" + erp.getAddress().getPort() + "/downEndFile.htm?attaId=");
		Global.set("media", "mediaPathPre", dir.resolve("upload").toString());
		MediaTests.openDatabase("cdrImport");
		// The bitmap's source image, named by the card relative to the opened document.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("in/logo.png").toFile());
	}

	@AfterAll
	static void tearDown()
	{
		erp.stop(0);
	}

	private static String card() throws Exception
	{
		return new String(CdrImportTest.class.getResourceAsStream("/cdr/card.json").readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void pending(long attaId, String fileSize) throws Exception
	{
		// A pending row is a cdr design file with uploadType 0; the timer only picks up rows in
		// that state.
		CdrOrderAtta row = new CdrOrderAtta();
		row.setAttaId(attaId);
		row.setFileType("cdr");
		row.setAttaModul("DesginFile");
		row.setFileSize(fileSize);
		row.setUploadType(0);
		ORM.get(ZTable.class).insert(row);
	}

	private static int uploadType(long attaId) throws Exception
	{
		return ORM.get(ZTable.class).item(CdrOrderAtta.class, attaId).getUploadType();
	}

	@Test
	void timerImportsPendingCards() throws Exception
	{
		Files.writeString(dir.resolve("erp/1.cdr"), card());
		Files.writeString(dir.resolve("erp/2.cdr"), "{\"SelectableShapes\":[{\"Type\":2,\"LeftX\":0,\"TopY\":120,\"SizeWidth\":150,\"SizeHeight\":120}]}");
		Files.writeString(dir.resolve("erp/4.cdr"), card());
		pending(1, "1.2 MiB");
		pending(2, "0.5 MiB");
		pending(3, "0.5 MiB");		// not on the ERP
		pending(4, "25.3 MiB");
		// Row 5's size uses a comma, which is not read as a number; the timer skips it and handles
		// the rest of the batch.
		pending(5, "1,5 MiB");		// size not read: skipped, the batch goes on

		// One run handles every pending row, one after another.
		new CdrBatchImportTimer().execute();

		// Each row ends with its own uploadType: 9, 8 and 7 for rows 1 to 3, while rows 4 and 5
		// stay at 0.
		assertEquals(9, uploadType(1));
		assertEquals(8, uploadType(2));
		assertEquals(7, uploadType(3));
		assertEquals(0, uploadType(4));
		assertEquals(0, uploadType(5));

		List<MediaCanvas> canvases = ORM.get(ZTable.class).list(MediaCanvas.class, new Selector());
		// Of the five rows only row 1 becomes a canvas, although row 4 holds the same card.
		assertEquals(1, canvases.size());
		MediaCanvas canvas = canvases.get(0);
		// The card's faces give a 92 × 56 mm canvas with one background row per face.
		assertEquals(92, canvas.getWidthMm());
		assertEquals(56, canvas.getHeightMm());
		assertEquals(2, ORM.get(ZTable.class).list(MediaBg.class, new Selector("mediaId", canvas.getMediaId())).size());

		List<MediaMaterial> front = materials(canvas.getMediaId(), 0);
		List<MediaMaterial> back = materials(canvas.getMediaId(), 1);
		// Shapes come in the reverse of the collection order, so the topmost is painted last.
		assertEquals(List.of(3, 3, 3, 0, 1), front.stream().map(MediaMaterial::getType).collect(Collectors.toList()));
		assertEquals(List.of(3, 3), back.stream().map(MediaMaterial::getType).collect(Collectors.toList()));
		// The materials in mid order are expected to be an ellipse, a green path built from move,
		// line and curve commands, an uploaded image served under /service/upll/, and the "Zhang
		// San" text.
		assertTrue(front.get(1).getSource().startsWith("<ellipse "));
		assertTrue(front.get(2).getSource().matches("<g transform=.*<path fill=\"#00ff00\" d=\"M\\S+ L\\S+ C\\S+ \\S+ \\S+ \" />.*"));
		assertTrue(front.get(3).getSource().contains("xlink:href=\"/service/upll/"));
		assertTrue(front.get(4).getSource().contains("data-text=\"Zhang San\""));
		// The bitmap is also written as a PNG under the output folder of attachment 1.
		assertTrue(dir.resolve("out/1/101.png").toFile().isFile());
		// The back face is shifted onto the same page: its background starts at x 0.
		Matcher x = Pattern.compile("<rect x=\"([^\"]+)\"").matcher(back.get(0).getSource());
		assertTrue(x.find());
		assertEquals(0, Double.parseDouble(x.group(1)), 0.01);

		// a card of the same day whose bitmap has another picture leaves this card's image as it was
		Path image = Path.of(ORM.get(ZTable.class).item(UpllFile.class, front.get(3).getFileId()).getFilePath());
		// Card 6 imports the same card after its source image has been swapped for a 5 × 5 one;
		// the first card's stored image must keep its bytes.
		byte[] first = Files.readAllBytes(image);
		ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("in/logo.png").toFile());
		Files.writeString(dir.resolve("erp/6.cdr"), card());
		pending(6, "1 MiB");
		new CdrBatchImportTimer().execute();
		assertEquals(9, uploadType(6));
		assertArrayEquals(first, Files.readAllBytes(image));
	}

	private static List<MediaMaterial> materials(long mediaId, int bid) throws Exception
	{
		Selector sel = new Selector("mediaId", mediaId).addMust("bid", bid).addOrderbyAsc("mid");
		return ORM.get(ZTable.class).list(MediaMaterial.class, sel);
	}

	@Test
	void out2FilesWritesOneSvgPerFace() throws Exception
	{
		Path file = dir.resolve("in/face.cdr");
		// The name as text with markup characters, no font and a size under 5 pt.
		Files.writeString(file, card().replace("\"Zhang San\", \"Font\": \"Arial\", \"Size\": 10", "\"Smith & Sons <Ltd>\", \"Size\": 3"));
		Application app = new Application();
		app.setDestDir(dir.resolve("out").toString());
		Document doc = app.openDocument(file.toString());
		// isSimpleCard is asked right after opening, before parse.
		assertTrue(doc.isSimpleCard());
		doc.parse();
		doc.out2Files();

		// out2Files writes the faces as face_0.svg and face_1.svg in a folder named after the
		// file.
		String front = Files.readString(dir.resolve("out/face/face_0.svg"));
		String back = Files.readString(dir.resolve("out/face/face_1.svg"));
		// The page size 1086.6141 × 661.4173 is 92 × 56 mm at 300 dpi (92 / 25.4 × 300 ≈
		// 1086.6141).
		assertTrue(front.startsWith("<svg width=\"1086.6141\" height=\"661.4173\""));
		assertTrue(front.contains("<ellipse ") && front.contains("<image ") && front.contains("data-text="));
		// Only the front carries the bitmap; the back has its grey fill and no image.
		assertTrue(back.contains("fill=\"#eeeeee\"") && !back.contains("<image "));

		// Stored as MediaRmiPresenter stores a face: the drawing's text, in the default font and size.
		MediaCdrSvgModel model = new MediaCdrSvgModel(dir.resolve("out/face").toString(), 1, 0, front);
		model.parse();
		String text = model.getMaterialList().stream().filter(m -> m.getType() == 1).findFirst().get().getSource();
		Element tspan = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(text))).getElementsByTagName("tspan").item(0);
		// The XML parser turns the entities back into text, so the "&" and "<>" must have been
		// escaped in the stored source for it to parse at all.
		assertEquals("Smith & Sons <Ltd>", tspan.getTextContent());
		assertEquals("微软雅黑", tspan.getAttribute("font-family"));
		// The expected size is 10 pt turned into pixels at 300 dpi, not the 3 pt the file gives.
		assertEquals(String.valueOf(UnitUtil.point2pixel(10f, 300)), tspan.getAttribute("font-size"));
	}
}
