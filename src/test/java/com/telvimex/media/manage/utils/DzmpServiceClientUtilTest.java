/*
 * Calls each gateway method of DzmpServiceClientUtil against a local gateway server backed by a
 * test database, and checks both the answers and the alerts sent to a local webhook receiver. The
 * servers start on free ports before any call. Their addresses are written into Global config
 * first, because the client classes read the URLs once when they load. Cards made with newCard and
 * images made with image feed the query, update and delete checks. The webhook receiver answers a
 * GET with the list of messages it got, each recorded with its key and body, and posted reads it
 * back.
 */
package com.telvimex.media.manage.utils;

import static com.telvimex.media.manage.utils.DzmpServiceClientUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sun.net.httpserver.HttpServer;
import com.telvimex.media.MediaTests;
import com.telvimex.media.manage.model.DzmpImageModel;
import com.telvimex.media.manage.model.DzmpUserCardModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;
import org.telvimex.manager.dbo.ZmrParam;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.standin.BusinessPlatformGateway;
import org.telvimex.standin.QiyeWechatWebhook;

/** Each gateway call against the gateway stand-in; failures alert the webhook receiver. */
class DzmpServiceClientUtilTest {

	/**
	 * Both servers are shared by every test in the class and stopped once after the last one.
	 */
	private static HttpServer gateway;
	private static HttpServer webhook;
	/**
	 * The webhook's send path; the same URL, fetched with GET, returns what was posted.
	 */
	private static String webhookUrl;

	@BeforeAll
	static void startStandins() throws Exception {
		gateway = BusinessPlatformGateway.start(0);
		webhook = QiyeWechatWebhook.start(0);
		// start(0) leaves the port to the system, so the real port is read back from the server's
		// address.
		webhookUrl = "http://127.0.0.1:" + webhook.getAddress().getPort() + "/cgi-bin/webhook/send";
		// The URLs are read once, when the classes load, so they are set before the first call.
		Global.set("businessPlatform", "gatewayUrl", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
		Global.set("qiyeWechat", "msgUrl", webhookUrl + "?key=msg");
		Global.set("qiyeWechat", "taoyin", webhookUrl + "?key=taoyin");
		Global.set("qiyeWechat", "yinqian", webhookUrl + "?key=yinqian");
		// The database is opened after the URLs are set, so nothing can load the client classes
		// with the old values.
		MediaTests.openDatabase("dzmpClient");
	}

	@AfterAll
	static void stopStandins() {
		gateway.stop(0);
		webhook.stop(0);
	}

	/**
	 * doCreateDefaultCard answers the new id as text, and an empty string on failure.
	 */
	private static long newCard(long designId) {
		return Long.parseLong(doCreateDefaultCard(designId));
	}

	private static DzmpImageModel image(long cardId, int type, int sort, String url) {
		DzmpImageModel image = new DzmpImageModel();
		image.setUserCardId(cardId);
		image.setType(type);
		image.setSort(sort);
		image.setImgUrl(url);
		return image;
	}

	/**
	 * Album pictures as their URLs, in the order the platform returns them.
	 */
	private static List<String> albumUrls(long cardId) {
		return doQueryPersonalAlbum(cardId).stream().map(DzmpImageModel::getImgUrl).collect(Collectors.toList());
	}

	@Test
	void getAccessTokenIssuesAToken() throws Exception {
		String token = getAccessToken();
		assertFalse(token.isEmpty());
		// Two requests must not return the same token.
		assertNotEquals(token, getAccessToken());
	}

	@Test
	void doCreateDefaultCardAnswersTheNewIdOrEmpty() {
		long id = newCard(1001);
		assertEquals(1001, doQueryCardById(id).getDesignId());
		// Design id 0 creates nothing and answers "".
		assertEquals("", doCreateDefaultCard(0));
	}

	@Test
	void doCreateCardInfoSendsTheWholeCard() {
		DzmpUserCardModel card = new DzmpUserCardModel();
		card.setDesignId(1002);
		card.setUserCardName("张三");
		card.setMobile("13800000000");
		DzmpUserCardModel saved = doQueryCardById(Long.parseLong(doCreateCardInfo(card)));
		assertEquals("张三", saved.getUserCardName());
		assertEquals("13800000000", saved.getMobile());
	}

	@Test
	void doUpdateCardChangesTheCard() {
		DzmpUserCardModel card = doQueryCardById(newCard(1003));
		card.setPosition("经理");
		assertTrue(doUpdateCard(card));
		assertEquals("经理", doQueryCardById(card.getId()).getPosition());
		card.setId(999999);
		// An id the platform doesn't know, or a null card, makes the update answer false without
		// throwing.
		assertFalse(doUpdateCard(card));
		assertFalse(doUpdateCard(null));
	}

	@Test
	void doQueryCardByIdIsNullForAnUnknownCard() {
		// An unknown id gives null, not an empty card.
		assertNull(doQueryCardById(999999));
	}

	@Test
	void doQueryCardListByOrdIdListsTheOrdersCards() {
		long first = newCard(1004);
		long second = newCard(1004);
		newCard(1005);
		// Only the cards of order 1004 come back, in creation order; an order with none gives an
		// empty list.
		assertEquals(List.of(first, second), doQueryCardListByOrdId(1004).stream().map(DzmpUserCardModel::getId).collect(Collectors.toList()));
		assertTrue(doQueryCardListByOrdId(1006).isEmpty());
	}

	@Test
	void doDeleteCardByIdRemovesTheCard() {
		long id = newCard(1007);
		assertTrue(doDeleteCardById(id));
		assertNull(doQueryCardById(id));
		// Deleting the same id twice answers false the second time.
		assertFalse(doDeleteCardById(id));
	}

	@Test
	void doQueryPersonalAlbumListsAlbumPicturesInOrder() {
		long cardId = newCard(1008);
		doCreateImageInfo(image(cardId, 1, 2, "http://oss/b.png"));
		doCreateImageInfo(image(cardId, 1, 1, "http://oss/a.png"));
		doCreateImageInfo(image(cardId, 2, 0, "http://oss/background.png"));
		// Only type 1 images are album pictures, sorted by sort: "a" (sort 1) before "b" (sort 2),
		// and the type 2 background is left out.
		assertEquals(List.of("http://oss/a.png", "http://oss/b.png"), albumUrls(cardId));
	}

	@Test
	void doQueryDzmpImageFindsTheImage() {
		long imageId = doCreateImageInfo(image(newCard(1009), 1, 0, "http://oss/c.png")).getId();
		assertEquals("http://oss/c.png", doQueryDzmpImage(imageId).getImgUrl());
		assertNull(doQueryDzmpImage(999999));
	}

	@Test
	void doCreateImageInfoAnswersThePlatformsCopy() {
		DzmpImageModel saved = doCreateImageInfo(image(newCard(1010), 1, 0, "http://oss/d.png"));
		assertTrue(saved.getId() > 0);
		// Creating an image for an unknown card, or from null, answers null.
		assertNull(doCreateImageInfo(image(999999, 1, 0, "http://oss/e.png")));
		assertNull(doCreateImageInfo(null));
	}

	@Test
	void doBatchCreateImageInfoSavesEveryImage() {
		long cardId = newCard(1011);
		LinkedHashMap<String, Object> batch = new LinkedHashMap<>();
		// A batch map without an "images" entry answers false.
		assertFalse(doBatchCreateImageInfo(batch));
		batch.put("images", List.of(image(cardId, 1, 0, "http://oss/f.png"), image(cardId, 1, 1, "http://oss/g.png")));
		assertTrue(doBatchCreateImageInfo(batch));
		assertEquals(List.of("http://oss/f.png", "http://oss/g.png"), albumUrls(cardId));
	}

	@Test
	void doDeleteImageByIdRemovesTheImage() {
		long imageId = doCreateImageInfo(image(newCard(1012), 1, 0, "http://oss/h.png")).getId();
		assertTrue(doDeleteImageById(imageId));
		assertNull(doQueryDzmpImage(imageId));
		assertFalse(doDeleteImageById(imageId));
	}

	@Test
	void aFailureReachesTheWebhookOnlyWhenPushIsOpen() throws Exception {
		// With push closed, a failed call adds no post to the receiver.
		setPush("false");
		int before = posted().size();
		assertFalse(doDeleteCardById(999999));
		assertEquals(before, posted().size());

		setPush("true");
		assertFalse(doDeleteCardById(999999));
		JSONArray posts = posted();
		assertEquals(before + 1, posts.size());
		// The failure alert goes to the URL whose query key is msg, and its body holds the
		// operation's failure text.
		assertEquals("msg", posts.getJSONObject(before).getString("key"));
		assertTrue(posts.getJSONObject(before).getString("body").contains("根据名片id删除名片失败"));
		// an exception's text (line break, tab, backslash) arrives as sent, in a JSON body
		String text = "异常：Connection refused\n\tat C:\\x";
		QiyeWechatUtil.sendMsgToQiyeWechat(text, true);
		assertEquals(text, JSON.parseObject(posted().getJSONObject(before + 1).getString("body")).getJSONObject("text").getString("content"));
		setPush("false");
	}

	/**
	 * Deletes any openQiyeWechatPush rows before inserting one, so exactly one value is stored and
	 * it is the one just given.
	 */
	private static void setPush(String value) throws Exception {
		ZTable zt = ORM.get(ZTable.class);
		zt.delete(ZmrParam.class, new Selector("paramKey", "openQiyeWechatPush"));
		ZmrParam param = new ZmrParam();
		param.setParamKey("openQiyeWechatPush");
		param.setParamValue(value);
		zt.insert(param);
	}

	private static JSONArray posted() throws Exception {
		// The receiver answers a GET on the send URL with a JSON array of everything posted so
		// far, oldest first.
		return JSON.parseArray(HttpClientUtil.sendGet(webhookUrl));
	}
}
