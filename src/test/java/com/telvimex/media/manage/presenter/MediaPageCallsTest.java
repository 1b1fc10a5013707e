package com.telvimex.media.manage.presenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telvimex.media.MediaTests;
import com.telvimex.media.WebTestSupport;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.model.MediaModel;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.telvimex.kernel.json.Jsons;

/** J15: new, copied, other-template and deleted pages, with their limits and the first-page rule. */
class MediaPageCallsTest
{
	private static final String COVER = "<g transform=\"translate(1 1)\"><rect width=\"10\" height=\"10\"/></g>";

	/** Saves a template of the given size and page count, a text and a cover material on page 1 when it has one. */
	private static MediaModel saved(double width, double height, int pages) throws Exception
	{
		MediaModel model = MediaDao.createMedia(1, 92, 56, width, height, 0, 0, 300, pages, 2, 0, false, 0, "");
		long mediaId = model.getCanvas().getMediaId();
		String json = pages < 2 ? MediaTests.mediaJson(model, "", "")
			: MediaTests.mediaJson(model, MediaTests.text(mediaId, 1, 0, "P1", null, null), "{\"mediaId\":" + mediaId + ",\"bid\":1,\"mid\":0,\"source\":" + Jsons.toString(COVER) + "}");
		assertEquals(200, WebTestSupport.call("MediaPresenter.doSaveMediaData", "mediaId", "" + mediaId, "mediaJson", json).statusCode());
		return MediaDao.getMedia(mediaId);
	}

	private static JSONObject ok(HttpResponse<String> reply)
	{
		assertEquals(200, reply.statusCode(), reply.body());
		return JSON.parseObject(reply.body());
	}

	private static List<Integer> bids(JSONObject media, String list)
	{
		JSONArray items = media.getJSONArray(list);
		List<Integer> bids = new ArrayList<>();
		for (int i = 0; i < items.size(); i++)
			bids.add(items.getJSONObject(i).getIntValue("bid"));
		return bids;
	}

	private static String error(String method, String... nameValues) throws Exception
	{
		HttpResponse<String> reply = WebTestSupport.call(method, nameValues);
		assertEquals(400, reply.statusCode());
		return reply.body();
	}

	@Test
	void newCopyCopyOtherAndDeletePages() throws Exception
	{
		WebTestSupport.start();
		MediaModel card = saved(90, 54, 2);
		String id = "" + card.getCanvas().getMediaId();
		double width = card.getCanvas().getWidth(), widthSpace = width - card.getCanvas().getFullWidth();

		// a new blank page with the cover materials posted along
		JSONObject media = ok(WebTestSupport.call("MediaPresenter.doNewPage", "mediaId", id, "bid", "2", "coverMaterialList", COVER + "," + COVER));
		assertEquals(List.of(0, 1, 2), bids(media, "bgList"));
		assertEquals(List.of(1, 2, 2), bids(media, "coverMaterialList"));

		// page 1 copied to the end (bid 3) with its text; its cover is placed for an odd page (index 3)
		media = ok(WebTestSupport.call("MediaPresenter.doCopyPage", "mediaId", id, "bid", "1"));
		assertEquals(List.of(0, 1, 2, 3), bids(media, "bgList"));
		JSONArray materials = media.getJSONArray("materialList");
		assertEquals(3, materials.getJSONObject(1).getIntValue("bid"));
		assertTrue(materials.getJSONObject(1).getString("source").contains("P1"));
		String copiedCover = media.getJSONArray("coverMaterialList").getJSONObject(3).getString("source");
		assertTrue(copiedCover.contains("translate(" + widthSpace + " 0)"), copiedCover);

		// page 1 of a 92x56 template copied in as bid 4, its background resized to this canvas
		MediaModel other = saved(92, 56, 2);
		media = ok(WebTestSupport.call("MediaPresenter.doCopyOtherPage", "mediaSrcId", "" + other.getCanvas().getMediaId(), "bid", "1", "newBid", "4", "mediaId", id));
		assertEquals(List.of(0, 1, 2, 3, 4), bids(media, "bgList"));
		assertTrue(media.getJSONArray("bgList").getJSONObject(4).getString("source").contains("width=\"" + width + "\""));
		assertEquals("待复制的模板版面不存在", error("MediaPresenter.doCopyOtherPage", "mediaSrcId", "" + other.getCanvas().getMediaId(), "bid", "9", "newBid", "5", "mediaId", id));

		// the first page stays; another page goes with its materials, later pages keep their bids
		assertEquals("第一版面不允许删除", error("MediaPresenter.doDelPage", "mediaId", id, "bid", "0"));
		media = ok(WebTestSupport.call("MediaPresenter.doDelPage", "mediaId", id, "bid", "1"));
		assertEquals(List.of(0, 2, 3, 4), bids(media, "bgList"));
		assertEquals(2, media.getJSONArray("materialList").size());

		assertEquals("不能为空", error("MediaPresenter.doNewPage", "bid", "1"));
		assertEquals("模板不存在", error("MediaPresenter.doNewPage", "mediaId", "6015999", "bid", "1"));
		assertEquals("模板不存在", error("MediaPresenter.doDelPage", "mediaId", "6015999", "bid", "1"));

		// 32 pages is the most: each way of adding one is refused
		String full = "" + saved(92, 56, 32).getCanvas().getMediaId();
		assertEquals("最多支持创建32个版面", error("MediaPresenter.doNewPage", "mediaId", full, "bid", "32"));
		assertEquals("最多支持创建16个版面", error("MediaPresenter.doCopyPage", "mediaId", full, "bid", "1"));
		assertEquals("最多支持创建16个版面", error("MediaPresenter.doCopyOtherPage", "mediaSrcId", id, "bid", "0", "newBid", "32", "mediaId", full));
	}
}
