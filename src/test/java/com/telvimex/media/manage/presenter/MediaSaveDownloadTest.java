/*
 * Runs saving, downloads and PDF cleanup through the presenter's HTTP calls, using cards made with
 * MediaDao.createMedia. Save and PDF work runs in the background. The caller gets a handle id, and
 * poll asks the matching status call until handleStatus reaches 2 or 3. Download links in the
 * replies are fetched over plain HTTP, and zip replies are unpacked into ordered name-to-text
 * maps. The last test reaches into MediaCanvasController's finished-PDF records and ages one by
 * reflection before running its periodic task.
 */
package com.telvimex.media.manage.presenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lowagie.text.pdf.PdfReader;
import com.telvimex.media.MediaTests;
import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.handler.MediaCanvasController;
import com.telvimex.media.service.handler.MediaHandlePdfModel;
import com.telvimex.media.service.model.MediaModel;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Updater;

/** J13 saving, J14 downloads over the presenter endpoint, J22 the controller's minute task. */
class MediaSaveDownloadTest
{
	@BeforeAll
	static void start() throws Exception
	{
		WebTestSupport.start();
	}

	/** A two-page 92x56 card as the editor sends it back: one text per page, drawn as glyph outlines. */
	private static String cardJson(MediaModel model, String front)
	{
		long mediaId = model.getCanvas().getMediaId();
		return MediaTests.mediaJson(model, text(mediaId, 0, front) + "," + text(mediaId, 1, "Back"), "");
	}

	private static String text(long mediaId, int bid, String words)
	{
		String source = "<g data-text=\"" + words + "\" data-fontfamily=\"DejaVu Sans\" data-fontsize=\"12pt\" data-fontweight=\"0\" data-letterspacing=\"0\""
			+ " data-lineheight=\"1\" opacity=\"1\" transform=\"translate(100 100) rotate(0,50,20)\"><svg><g transform=\"translate(0,38)\"><g>"
			+ "<path fill=\"#000000\" d=\"M0 0L20 0L20 30Z\"/></g></g></svg></g>";
		// Builds one material row as JSON; only the front page (bid 0) carries the "name"
		// parameter key and label, so the two pages differ in more than their text.
		return "{\"mediaId\":" + mediaId + ",\"bid\":" + bid + ",\"mid\":0,\"pos\":0,\"type\":1,\"status\":0,\"source\":" + Jsons.toString(source)
			+ (bid == 0 ? ",\"paramKey\":\"name\",\"paramName\":\"姓名\"" : "") + "}";
	}

	private static long saved(String front) throws Exception
	{
		// Creates a fresh two-page card and saves it at once, so download tests start from a
		// template that already has stored materials.
		MediaModel model = MediaDao.createMedia(1, 92, 56, 92, 56, 0, 0, 300, 2, 2, 0, false, 0, "");
		long mediaId = model.getCanvas().getMediaId();
		assertEquals(200, WebTestSupport.call("MediaPresenter.doSaveMediaData", "mediaId", "" + mediaId, "mediaJson", cardJson(model, front)).statusCode());
		return mediaId;
	}

	/** Polls a status call until its handleStatus is 2 (done) or 3 (failed). */
	private static JSONObject poll(String method, String name, long id) throws Exception
	{
		// 600 tries with 100 ms sleeps give a background job about 60 seconds before the test
		// fails.
		for (int i = 0; i < 600; i++)
		{
			JSONObject status = JSON.parseObject(WebTestSupport.call(method, name, "" + id).body());
			// A body of "null" parses to null, which is treated like a job still running.
			if (status != null && status.getIntValue("handleStatus") >= 2)
				return status;
			Thread.sleep(100);
		}
		// fail always throws; its generic return type only lets the method end with a return.
		return fail("no result from " + method);
	}

	private static byte[] download(String url) throws Exception
	{
		// Links in replies are relative, so WebTestSupport.url makes them absolute before the
		// plain HTTP fetch.
		HttpResponse<byte[]> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebTestSupport.url(url))).build(), HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, reply.statusCode(), url);
		return reply.body();
	}

	/** The zip's entries, name to text. */
	private static Map<String, String> unzip(byte[] zip) throws Exception
	{
		// LinkedHashMap keeps the entries in zip order, which the AI download check compares as a
		// list.
		Map<String, String> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
		{
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return entries;
	}

	private static JSONObject downloadFile(long mediaId, int fileType) throws Exception
	{
		// Every download call must answer 200; the body goes into the failure message so a refusal
		// text shows up when it doesn't.
		HttpResponse<String> reply = WebTestSupport.call("MediaPresenter.doDownloadFile", "mediaId", "" + mediaId, "fileType", "" + fileType);
		assertEquals(200, reply.statusCode(), reply.body());
		return JSON.parseObject(reply.body());
	}

	@Test
	void saveAtOnceQueuedAndEffectImage() throws Exception
	{
		MediaModel model = MediaDao.createMedia(1, 92, 56, 92, 56, 0, 0, 300, 2, 2, 0, false, 0, "J13");
		long mediaId = model.getCanvas().getMediaId();
		String id = "" + mediaId;
		// A save call without mediaJson is refused with a message in the body, not an error status
		// check.
		assertEquals("素材内容不能为空", WebTestSupport.call("MediaPresenter.doSaveMediaData", "mediaId", id).body());
		// Auto-save on a template that has not been saved yet is refused with this message; after
		// the saves below, the same call is queued.
		assertEquals("模板模板不存在", WebTestSupport.call("MediaPresenter.doAutoSaveMedia", "mediaId", id, "mediaJson", cardJson(model, "x")).body());

		// at once
		assertEquals(200, WebTestSupport.call("MediaPresenter.doSaveMediaData", "mediaId", id, "mediaJson", cardJson(model, "Li")).statusCode());
		// The immediate save has finished when the call returns: both pages' text materials are
		// already stored.
		assertEquals(2, MediaDao.getMedia(mediaId).getMaterialList().size());

		// queued, with the preview image
		JSONObject posted = JSON.parseObject(WebTestSupport.call("MediaPresenter.doSaveMedia", "mediaId", id, "mediaJson", cardJson(model, "Wang")).body());
		// The queued save answers only a handle id; the work and the preview image follow in the
		// background.
		long handleId = posted.getLongValue("saveHandelId");
		JSONObject status = poll("MediaPresenter.doQuerySaveMediaStatus", "saveHandelId", handleId);
		assertEquals(2, status.getIntValue("handleStatus"), status.getString("errorMsg"));
		// Once a finished status has been read, which poll has done, asking again answers "null":
		// a finished result is handed out once.
		assertEquals("null", WebTestSupport.call("MediaPresenter.doQuerySaveMediaStatus", "saveHandelId", "" + handleId).body());
		MediaCanvas canvas = MediaTests.savedCanvas(mediaId);
		assertTrue(MediaDao.getMedia(mediaId).getMaterialList().get(0).getSource().contains("Wang"));
		// A JPEG file begins with the byte 0xFF, so the first byte of the preview is enough to
		// tell its format.
		assertEquals(0xFF, download(canvas.getMediaUrl())[0] & 0xFF, "a JPEG preview");
		JSONObject busy = JSON.parseObject(WebTestSupport.call("MediaPresenter.doIsSaveingOrTopdf", "mediaId", id).body());
		// With the job done, neither the saving flag nor the PDF flag may still be set.
		assertEquals(false, busy.getBoolean("isSaveing") || busy.getBoolean("isHandelTopdf"));

		// auto-save, also queued
		handleId = JSON.parseObject(WebTestSupport.call("MediaPresenter.doAutoSaveMedia", "mediaId", id, "mediaJson", cardJson(model, "Zhao")).body()).getLongValue("saveHandelId");
		assertEquals(2, poll("MediaPresenter.doQuerySaveMediaStatus", "saveHandelId", handleId).getIntValue("handleStatus"));
		assertTrue(MediaDao.getMedia(mediaId).getMaterialList().get(0).getSource().contains("Zhao"));
		MediaTests.savedCanvas(mediaId);

		// isEdit 2 is saving, 1 locks the template against saving
		ORM.get(ZTable.class).update(MediaCanvas.class, new Updater().addMust("mediaId", mediaId).addField("isEdit", 2));
		assertEquals(true, JSON.parseObject(WebTestSupport.call("MediaPresenter.doIsSaveingOrTopdf", "mediaId", id).body()).getBoolean("isSaveing"));
		ORM.get(ZTable.class).update(MediaCanvas.class, new Updater().addMust("mediaId", mediaId).addField("isEdit", 1));
		HttpResponse<String> locked = WebTestSupport.call("MediaPresenter.doSaveMedia", "mediaId", id, "mediaJson", cardJson(model, "x"));
		// While isEdit is 1, a queued save is refused with status 400 and the lock message.
		assertEquals(400, locked.statusCode());
		assertEquals("该模板为不允许编辑状态", locked.body());
		// The busy check answers the same lock message instead of its JSON flags.
		assertEquals("该模板为不允许编辑状态", WebTestSupport.call("MediaPresenter.doIsSaveingOrTopdf", "mediaId", id).body());

		// the effect image: where to put it, then record its URL
		JSONObject effect = JSON.parseObject(WebTestSupport.call("MediaPresenter.getMediaEffectData", "mediaId", id).body());
		// getMediaEffectData names one file: both the local path and the public URL end in the
		// same fileName.
		assertTrue(effect.getString("imgPath").endsWith(effect.getString("fileName")) && effect.getString("mediaUrl").endsWith(effect.getString("fileName")));
		// Recording the effect image without a mediaUrl is refused with this message.
		assertEquals("缩略图地址有误", WebTestSupport.call("MediaPresenter.updateMediaEffectData", "mediaId", id).body());
		WebTestSupport.call("MediaPresenter.updateMediaEffectData", "mediaId", id, "mediaUrl", effect.getString("mediaUrl"));
		assertEquals(effect.getString("mediaUrl"), ORM.get(ZTable.class).item(MediaCanvas.class, mediaId).getMediaUrl());
	}

	@Test
	void downloadSvgAiImagesAndPdf() throws Exception
	{
		long mediaId = saved("J14");
		// A mediaId with no saved template is refused with a message asking for a save first.
		assertEquals("请先保存模板后再下载", WebTestSupport.call("MediaPresenter.doDownloadFile", "mediaId", "6014999", "fileType", "3").body());
		// Leaving out mediaId altogether gets a different message from an unknown id.
		assertEquals("不能为空", WebTestSupport.call("MediaPresenter.doDownloadFile", "fileType", "3").body());

		String svg = new String(download(downloadFile(mediaId, 3).getString("downloadUrl")), StandardCharsets.UTF_8);
		// fileType 3 is one SVG document; splitting on "<svg y=" gives three parts when it nests
		// exactly two page SVGs, one per page.
		assertTrue(svg.startsWith("<?xml") && svg.contains("J14") && svg.split("<svg y=").length == 3, svg);
		Map<String, String> ai = unzip(download(downloadFile(mediaId, 4).getString("downloadUrl")));
		// fileType 4 is a zip with one SVG per page, named 1.svg and 2.svg, whose text is written
		// as tspan elements.
		assertEquals(List.of("1.svg", "2.svg"), new ArrayList<>(ai.keySet()));
		assertTrue(ai.get("1.svg").contains("J14</tspan>"), ai.get("1.svg"));
		// fileTypes 0 and 1 are zips of one image per page, in .jpg and .png.
		Set<String> jpgs = unzip(download(downloadFile(mediaId, 0).getString("downloadUrl"))).keySet();
		assertTrue(jpgs.size() == 2 && jpgs.stream().allMatch(n -> n.endsWith(".jpg")), jpgs.toString());
		Set<String> pngs = unzip(download(downloadFile(mediaId, 1).getString("downloadUrl"))).keySet();
		assertTrue(pngs.size() == 2 && pngs.stream().allMatch(n -> n.endsWith(".png")), pngs.toString());

		// fileTypes 2 and 5 go through the background PDF queue; each must finish with a two-page
		// PDF.
		for (int fileType : new int[] { 2, 5 })
		{
			JSONObject queued = downloadFile(mediaId, fileType);
			assertEquals(true, queued.getBoolean("nonsynchronousTopdf"));
			JSONObject status = poll("MediaPresenter.doQueryHandelPdfStatus", "pdfHandelId", queued.getLongValue("pdfHandelId"));
			assertEquals(2, status.getIntValue("handleStatus"), status.getString("errorMsg"));
			PdfReader pdf = new PdfReader(download(status.getString("downloadUrl")));
			assertEquals(2, pdf.getNumberOfPages());
			pdf.close();
		}
	}

	@Test
	void minuteTaskDropsFinishedPdfsAfter300Seconds() throws Exception
	{
		long old = saved("old"), fresh = saved("fresh");
		for (long mediaId : new long[] { old, fresh })
			assertEquals(2, poll("MediaPresenter.doQueryHandelPdfStatus", "pdfHandelId", downloadFile(mediaId, 2).getLongValue("pdfHandelId")).getIntValue("handleStatus"));
		MediaCanvasController controller = Global.getService(MediaCanvasController.class);
		MediaHandlePdfModel aged = controller.getHandlePdfFinish(old);
		// finishTime has no setter, so the test ages the record by reflection.
		Field finishTime = MediaHandlePdfModel.class.getDeclaredField("finishTime");
		finishTime.setAccessible(true);
		// the queue's thread sets the finish time just after the status
		for (int i = 0; i < 600 && (aged.getFinishTime() == 0 || controller.getHandlePdfFinish(fresh).getFinishTime() == 0); i++)
			Thread.sleep(100);
		// Setting the finish time 301 s back puts the older record just past the 300-second limit,
		// while the fresh one stays inside it.
		finishTime.setLong(aged, System.currentTimeMillis() - 301_000);

		// One run of the task must drop only the aged record.
		controller.execute();
		assertNull(controller.getHandlePdfFinish(old));
		assertNotNull(controller.getHandlePdfFinish(fresh));
	}
}
