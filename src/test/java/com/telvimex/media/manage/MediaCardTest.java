/*
 * Runs the e-card page and MediaCardPresenter against the started program as the signed-in tester.
 * BeforeAll stores two design orders, one with status 55 and one with 56, and each test creates
 * its own card with DzmpUserCardStorageDao.createDefaultCard. Pictures go through /service/upload,
 * which leaves an UpllFile row and a file. The presenter moves these into a bucket directory on
 * disk, and the tests compare bytes there, fetch the served url, and read stored rows back through
 * the ORM.
 */
package com.telvimex.media.manage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.dzmp.DzmpImageStorage;
import com.telvimex.media.dbo.dzmp.DzmpUserCardStorage;
import com.telvimex.media.dbo.order.DesignOrder;
import com.telvimex.media.service.dao.DzmpUserCardStorageDao;

import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Sqls;
import org.telvimex.kernel.util.codes.Base64;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.orm.dbo.Updater;
import org.telvimex.uploadlarge.dbo.UpllFile;

/** J7 (the e-card page) and J21 (MediaCardPresenter) through the started program. */
class MediaCardTest
{
	/**
	 * Two design ids told apart only by their order status: the card page is editable under the
	 * status-55 order and read-only under the status-56 one.
	 */
	private static final long DESIGN_OPEN = 6007055, DESIGN_DONE = 6007056;
	/**
	 * The current year-month, used as the folder the presenter is expected to put new bucket
	 * objects in.
	 */
	private static final String MONTH = new SimpleDateFormat("yyyy-MM").format(new Date());
	/**
	 * The public url prefix of the bucket; everything after it in a returned url is the object
	 * key, which BUCKET resolves to a file.
	 */
	private static final String BUCKET_URL = Global.getString("oss", "urlPre", "http://127.0.0.1:8088/oss") + "/test-bucket/";
	/**
	 * Local directory where the test bucket's objects are written, so BUCKET.resolve(key) locates
	 * the file behind a returned url.
	 */
	private static final Path BUCKET = Paths.get("target/test-oss/test-bucket");
	/**
	 * Picture bytes used for every upload and compared byte for byte after the presenter copies
	 * them into the bucket.
	 */
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	@BeforeAll
	static void start() throws Exception
	{
		WebTestSupport.start();
		// replace rather than insert, so the orders are written again without a duplicate row if
		// BeforeAll runs again against the same database.
		order(DESIGN_OPEN, 55);
		order(DESIGN_DONE, 56);
	}

	@Test
	void cardPageIsEditableUpTo55AndReadOnlyAbove() throws Exception
	{
		long cardId = DzmpUserCardStorageDao.createDefaultCard(DESIGN_OPEN, "tester");
		// a value with markup, saved twice as the form sends it back, is kept and shown as typed
		for (int i = 0; i < 2; i++)
			WebTestSupport.call("MediaCardPresenter.doUpdateCard", "cardId", "" + cardId, "designId", "" + DESIGN_OPEN, "userCardName", "Li Ming", "companyAlias", "A&B <C>");
		// The second pass sends back exactly what was stored after the first, so any escaping done
		// on save would show here as doubled entities instead of the typed value.
		assertEquals("A&B <C>", card(cardId).getCompanyAlias());
		// An album picture in an older month folder with sort 0, so the page must show its stored
		// url rather than one built from MONTH.
		long imgId = image(cardId, BUCKET_URL + "dzmpImages/2020-01/1/1-page.png", 0);

		String page = WebTestSupport.get("/mediaCard.htm?cardId=" + cardId + "&designId=" + DESIGN_OPEN).body();
		assertTrue(page.contains("value=\"Li Ming\""));
		// The page escapes &, < and > exactly once inside the input value.
		assertTrue(page.contains("value=\"A&amp;B &lt;C&gt;\""), page);
		assertTrue(page.contains("<img src=\"" + BUCKET_URL + "dzmpImages/2020-01/1/1-page.png\""));
		assertTrue(page.contains("value=\"" + imgId + "\""));
		// Upload areas carry this month's folder for the album (1) and background (5) uploads,
		// matching the keys checked in uploadedFilesGoToTheBucketByRenewType.
		assertTrue(page.contains("data-path=\"dzmpImages/" + MONTH + "/1\"") && page.contains("data-path=\"dzmpImages/" + MONTH + "/5\""));
		assertTrue(page.contains("保存名片") && !page.contains("readonly"));

		HttpResponse<String> done = WebTestSupport.get("/mediaCard.htm?cardId=" + cardId + "&designId=" + DESIGN_DONE);
		assertEquals(200, done.statusCode());
		// The same card under the status-56 design renders its inputs read-only, still with
		// maxlength 50.
		assertTrue(done.body().contains("value=\"Li Ming\" maxlength=\"50\" readonly"));
		assertFalse(done.body().contains("保存名片") || done.body().contains("/service/upload"));
	}

	@Test
	void updateCardCleansTheRemarkAndKeepsAnUnsentBackgroundAndAvatar() throws Exception
	{
		long cardId = DzmpUserCardStorageDao.createDefaultCard(DESIGN_OPEN, "tester");
		// The first update sets a background and an avatar; the next update omits both fields.
		WebTestSupport.call("MediaCardPresenter.doUpdateCard", "cardId", "" + cardId, "designId", "" + DESIGN_OPEN, "cardBackground", "http://x/bg.png", "cardAvatar", "http://x/avatar.png");
		HttpResponse<String> updated = WebTestSupport.call("MediaCardPresenter.doUpdateCard", "cardId", "" + cardId, "designId", "" + DESIGN_OPEN,
				"mobile", "13800000000", "cardBackgroundType", "2", "userRemark", "a\tb|c  d\r\n\n\n\n\ne\n");
		assertEquals(200, updated.statusCode());
		DzmpUserCardStorage card = card(cardId);
		// Remark cleaning traced: the tab and each of the two spaces become U+00A0, the bar is
		// kept, CRLF becomes LF, the run of five newlines is cut to three, and the trailing
		// newline is dropped.
		assertEquals("a\u00a0b|c\u00a0\u00a0d\n\n\ne", card.getUserRemark());
		assertEquals("13800000000", card.getMobile());
		assertEquals(2, card.getCardBackgroundType());
		// Background and avatar keep the values from the first call because the second call did
		// not send them.
		assertEquals("http://x/bg.png", card.getCardBackground());
		assertEquals("http://x/avatar.png", card.getCardAvatar());
		assertEquals("tester", card.getUpdateOperatorCode());
		// A call with cardId but no designId is refused with 400.
		assertEquals(400, WebTestSupport.call("MediaCardPresenter.doUpdateCard", "cardId", "" + cardId).statusCode());

		// The draft and final order submissions are checked only for a 200 reply.
		assertEquals(200, WebTestSupport.call("MediaCardPresenter.doSubmitDraftOrderCard", "designId", "" + DESIGN_OPEN).statusCode());
		assertEquals(200, WebTestSupport.call("MediaCardPresenter.doSubmitFinalOrderCard", "designId", "" + DESIGN_OPEN, "url", "http://x/card.png").statusCode());
	}

	@Test
	void uploadedFilesGoToTheBucketByRenewType() throws Exception
	{
		long cardId = DzmpUserCardStorageDao.createDefaultCard(DESIGN_OPEN, "tester");
		// The upload folder sent for each renewType 1, 2 and 3; the avatar upload (3) sends an
		// empty path.
		String[] paths = { "dzmpImages/" + MONTH + "/1", "dzmpImages/" + MONTH + "/5", "" };
		// Expected key tail per renewType: 1 goes to folder 1 with prefix 1-, 2 to folder 5 with
		// 5-, and 3 to folder 4 with 4- although its upload path was empty.
		String[] prefixes = { "1/1-", "5/5-", "4/4-" };
		String[] urls = new String[3];
		for (int renewType = 1; renewType <= 3; renewType++)
		{
			UpllFile upload = upload(paths[renewType - 1]);
			HttpResponse<String> reply = WebTestSupport.call("MediaCardPresenter.doUplaodDzmpFile", "cardId", "" + cardId, "renewType", "" + renewType, "fileId", upload.getFileId());
			assertEquals(200, reply.statusCode(), reply.body());
			String url = urls[renewType - 1] = JSON.parseObject(reply.body()).getString("ossUrl");
			String key = "dzmpImages/" + MONTH + "/" + prefixes[renewType - 1];
			// Example: renewType 2 must give a url of the form BUCKET_URL +
			// dzmpImages/<MONTH>/5/5-<name>.png.
			assertTrue(url.startsWith(BUCKET_URL + key) && url.endsWith(".png"), url);
			assertArrayEquals(PNG, Files.readAllBytes(BUCKET.resolve(url.substring(BUCKET_URL.length()))));
			// Only the url's path is requested, so the program's own server on the test port must
			// serve the bucket object.
			assertEquals(200, WebTestSupport.get(URI.create(url).getPath()).statusCode());
			// After the move, both the uploaded temporary file and its UpllFile row are gone.
			assertFalse(Files.exists(Paths.get(upload.getFilePath())));
			assertNull(ORM.get(ZTable.class).item(UpllFile.class, new Selector("fileId", upload.getFileId())));
			if (renewType == 1)
			{
				// Only renewType 1 returns a dzmpImage row, the album picture, whose imgUrl is the
				// new bucket url.
				JSONObject image = JSON.parseObject(reply.body()).getJSONObject("dzmpImage");
				assertEquals(url, image.getString("imgUrl"));
				assertTrue(WebTestSupport.get("/mediaCard.htm?cardId=" + cardId + "&designId=" + DESIGN_OPEN).body().contains("<img src=\"" + url + "\""));
			}
		}
		DzmpUserCardStorage card = card(cardId);
		// renewType 2 set the card background and renewType 3 set the avatar.
		assertEquals(urls[1], card.getCardBackground());
		assertEquals(urls[2], card.getCardAvatar());

		// the album picture is deleted with its bucket file
		DzmpImageStorage image = ORM.get(ZTable.class).item(DzmpImageStorage.class, new Selector("userCardId", cardId));
		// At this point the only image row for this card is the renewType 1 upload, so the
		// Selector on userCardId finds exactly that row.
		assertEquals(200, WebTestSupport.call("MediaCardPresenter.doDelAlbumImgById", "imgId", "" + image.getId()).statusCode());
		assertNull(ORM.get(ZTable.class).item(DzmpImageStorage.class, image.getId()));
		assertFalse(Files.exists(BUCKET.resolve(urls[0].substring(BUCKET_URL.length()))));

		// a file named without an extension
		String bare = JSON.parseObject(WebTestSupport.upload("/service/upload", "pic", PNG, "path", "").body()).getString("fileId");
		// A file named without an extension is still accepted for the album.
		assertEquals(200, WebTestSupport.call("MediaCardPresenter.doUplaodDzmpFile", "cardId", "" + cardId, "renewType", "1", "fileId", bare).statusCode());

		// a record whose file is gone, an unknown file, no renewType
		UpllFile gone = upload("");
		Files.delete(Paths.get(gone.getFilePath()));
		HttpResponse<String> missing = WebTestSupport.call("MediaCardPresenter.doUplaodDzmpFile", "cardId", "" + cardId, "renewType", "1", "fileId", gone.getFileId());
		// A row whose file is missing gives 400; an unknown fileId gets a different message; a
		// call without renewType is refused with 400.
		assertEquals(400, missing.statusCode());
		assertTrue(missing.body().contains("文件不存在"));
		assertTrue(WebTestSupport.call("MediaCardPresenter.doUplaodDzmpFile", "cardId", "" + cardId, "renewType", "1", "fileId", "nofile").body().contains("对应的文件记录不存在"));
		assertEquals(400, WebTestSupport.call("MediaCardPresenter.doUplaodDzmpFile", "cardId", "" + cardId, "fileId", gone.getFileId()).statusCode());
	}

	@Test
	void albumSortFollowsTheIdList() throws Exception
	{
		long cardId = DzmpUserCardStorageDao.createDefaultCard(DESIGN_OPEN, "tester");
		long a = image(cardId, "http://x/a.png", 5), b = image(cardId, "http://x/b.png", 6), c = image(cardId, "http://x/c.png", 7);
		// The id list has empty entries; sorts are reassigned from 0 in list order, skipping
		// blanks, so c, a, b get 0, 1, 2 in place of 7, 5, 6.
		assertEquals(200, WebTestSupport.call("MediaCardPresenter.doSortAlbumList", "imageIds", c + "," + a + ",," + b + ",").statusCode());
		assertEquals(0, ORM.get(ZTable.class).item(DzmpImageStorage.class, c).getSort());
		assertEquals(1, ORM.get(ZTable.class).item(DzmpImageStorage.class, a).getSort());
		assertEquals(2, ORM.get(ZTable.class).item(DzmpImageStorage.class, b).getSort());
		// The sort update also records the signed-in operator on each row.
		assertEquals("tester", ORM.get(ZTable.class).item(DzmpImageStorage.class, b).getUpdateOperatorCode());
	}

	@Test
	void cardUrlIsSavedUnderItsFirstKey() throws Exception
	{
		long cardId = DzmpUserCardStorageDao.createDefaultCard(DESIGN_OPEN, "tester");
		// The mediaId is derived from the card so each card gets its own template row; for
		// example, cardId 1234 gives 6007234.
		long mediaId = 6007000 + (cardId % 1000);
		Path picture = Paths.get("target/test-upload/cardtest/" + mediaId + ".png");
		Files.createDirectories(picture.getParent());
		Files.write(picture, PNG);
		MediaCanvas canvas = new MediaCanvas();
		canvas.setMediaId(mediaId);
		canvas.setMediaName("card");
		// The canvas url points through /service/upl at the picture written just above, with the
		// folder name encoded by Base64.encodeFileUrlUTF8.
		canvas.setMediaUrl("/service/upl/" + Base64.encodeFileUrlUTF8("cardtest") + "/" + mediaId + ".png");
		canvas.setCreateTime("2020-01-01 00:00:00");
		canvas.setUpdateTime("2020-01-01 00:00:00");
		ORM.get(ZTable.class).replace(canvas);

		assertEquals(200, WebTestSupport.call("MediaCardPresenter.doSaveDzmpCardUrl", "cardId", "" + cardId, "mediaId", "" + mediaId).statusCode());
		String first = card(cardId).getCardUrl();
		// The first save stores the picture under this month's folder, keyed by the card id alone.
		assertEquals(BUCKET_URL + "dzmpImages/" + MONTH + "/" + cardId + ".png", first);

		// saved again (say, a month later): the old object is replaced under the same key
		String old = BUCKET_URL + "dzmpImages/2020-01/" + cardId + ".png";
		// The object is moved to an older month folder and cardUrl is pointed at it, as if it had
		// been saved in that month.
		Files.move(BUCKET.resolve(first.substring(BUCKET_URL.length())), Files.createDirectories(BUCKET.resolve("dzmpImages/2020-01")).resolve(cardId + ".png"));
		ORM.get(ZTable.class).update(DzmpUserCardStorage.class, new Updater().addMust("id", cardId).addField("cardUrl", old));
		byte[] changed = "changed".getBytes(StandardCharsets.UTF_8);
		Files.write(picture, changed);
		assertEquals(200, WebTestSupport.call("MediaCardPresenter.doSaveDzmpCardUrl", "cardId", "" + cardId, "mediaId", "" + mediaId).statusCode());
		// The second save keeps the existing cardUrl and overwrites the object behind it with the
		// new bytes instead of creating one under MONTH.
		assertEquals(old, card(cardId).getCardUrl());
		assertArrayEquals(changed, Files.readAllBytes(BUCKET.resolve("dzmpImages/2020-01/" + cardId + ".png")));

		// A mediaId with no saved template is refused with a message; an unknown cardId gets 400.
		assertTrue(WebTestSupport.call("MediaCardPresenter.doSaveDzmpCardUrl", "cardId", "" + cardId, "mediaId", "1").body().contains("请先保存模板"));
		assertEquals(400, WebTestSupport.call("MediaCardPresenter.doSaveDzmpCardUrl", "cardId", "1", "mediaId", "" + mediaId).statusCode());
	}

	/**
	 * Stores a design order with the given status; replace overwrites an order left by an earlier
	 * run.
	 */
	private static void order(long designId, int status) throws Exception
	{
		DesignOrder order = new DesignOrder();
		order.setDesignId(designId);
		order.setStatus(status);
		ORM.get(ZTable.class).replace(order);
	}

	private static DzmpUserCardStorage card(long cardId) throws Exception
	{
		return ORM.get(ZTable.class).item(DzmpUserCardStorage.class, cardId);
	}

	/**
	 * Inserts an album picture row (type 1, state 1) for the card with a fresh id from
	 * Ids.longId13_4, and returns that id.
	 */
	private static long image(long cardId, String url, int sort) throws Exception
	{
		DzmpImageStorage image = new DzmpImageStorage();
		image.setId(Ids.longId13_4());
		image.setType(1);
		image.setUserCardId(cardId);
		image.setImgUrl(url);
		image.setSort(sort);
		image.setState(1);
		image.setAddOperatorCode("tester");
		image.setAddTime(Sqls.nowTimestamp());
		ORM.get(ZTable.class).insert(image);
		return image.getId();
	}

	/** A picture through the editor's upload (POST /service/upload), as its UpllFile row. */
	private static UpllFile upload(String path) throws Exception
	{
		// The path field is the folder sent with the upload; the reply's fileId is used to read
		// the UpllFile row it left.
		HttpResponse<String> reply = WebTestSupport.upload("/service/upload", "pic.png", PNG, "path", path);
		assertEquals(200, reply.statusCode(), reply.body());
		return ORM.get(ZTable.class).item(UpllFile.class, new Selector("fileId", JSON.parseObject(reply.body()).getString("fileId")));
	}
}
