/*
 * Checks three admin pages through the web server, which is started once for the class. The design
 * page is opened for a new template, for a saved template and for a card order. The material list
 * of a saved template and the empty preview page are also read. Pages are read as HTML and checked
 * by counting markup pieces and by the order in which strings appear. Templates come from
 * MediaDao.createMedia and are filled with MediaTests JSON, either posted to
 * MediaPresenter.doSaveMediaData or handed straight to MediaDao.saveMedia.
 */
package com.telvimex.media.manage.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.MediaTests;
import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MaterialSvg;
import com.telvimex.media.dbo.dzmp.DzmpImageStorage;
import com.telvimex.media.dbo.order.DesignOrder;
import com.telvimex.media.service.dao.DzmpUserCardStorageDao;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.model.MediaModel;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.util.Sqls;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Updater;

/** J6 design page, J8 materials of a template, J9 preview page. */
class MediaDesignPagesTest
{
	@BeforeAll
	static void start() throws Exception
	{
		WebTestSupport.start();
	}

	/**
	 * Counts literal occurrences: the quoted pattern makes part match as plain text, and limit -1
	 * keeps trailing empty pieces, so n matches give n+1 pieces; "a<tr>b<tr>" split on "<tr>"
	 * gives ["a", "b", ""], so the count is 2.
	 */
	private static int count(String text, String part)
	{
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void designPageNewTemplateSavedTemplateAndCardOrder() throws Exception
	{
		ZTable table = ORM.get(ZTable.class);
		// Two text materials differing only in status; only the one with status 0 is expected in
		// the design page's material list.
		table.insert(material(6006001, "text", 0));
		table.insert(material(6006002, "text", 1));

		// a new 92x56 template: two white pages rendered inline, the shared material list
		HttpResponse<String> created = WebTestSupport.get("/mediaDesign.htm?width=92&height=56&paramJson=%7B%22p%22%3A1%7D");
		assertEquals(200, created.statusCode());
		String page = created.body();
		// A new template of two pages renders both inline as page divs with an svg of the same
		// width.
		assertEquals(2, count(page, "<div class=\"page\""));
		assertEquals(2, count(page, "<svg width=\"120\""));
		assertTrue(page.contains("<td>92 x 56</td>"), page);
		assertTrue(page.contains("<td>6006001</td>") && !page.contains("<td>6006002</td>"), page);
		// The paramJson {"p":1} comes back HTML-escaped, and a template that is not yet tied to an
		// order is editable.
		assertTrue(page.contains("{&quot;p&quot;:1}") && page.contains("<td id=\"editable\">true</td>"), page);

		// the editor saves it; reopened by mediaId it shows its pages with the saved text
		MediaModel model = MediaDao.createMedia(1, 92, 56, 92, 56, 0, 0, 300, 2, 2, 0, false, 0, "J6名片");
		long mediaId = model.getCanvas().getMediaId();
		String json = MediaTests.mediaJson(model, MediaTests.text(mediaId, 1, 0, "J6背面", null, null), "");
		assertEquals(200, WebTestSupport.call("MediaPresenter.doSaveMediaData", "mediaId", "" + mediaId, "mediaJson", json).statusCode());
		page = WebTestSupport.get("/mediaDesign.htm?mediaId=" + mediaId).body();
		assertTrue(page.contains("J6名片") && page.contains("<td id=\"mediaId\">" + mediaId + "</td>"), page);
		assertEquals(2, count(page, "<div class=\"page\""));
		// The saved text has to appear after the marker of page bid 1, which places it on the
		// second page.
		assertTrue(page.indexOf("J6背面") > page.indexOf("data-bid=\"1\""), page);

		// card-type orders add the card and its album; an order status above 50 is read-only
		long cardId = DzmpUserCardStorageDao.createDefaultCard(6006100, "tester");
		DesignOrder order = new DesignOrder();
		order.setDesignId(6006100);
		// Status 51 lies above the read-only limit checked below.
		order.setStatus(51);
		table.insert(order);
		// The album rows are inserted with sort 2 before sort 1, so the page listing /a1.png first
		// shows that it orders by sort rather than by insertion.
		table.insert(album(6006201, cardId, 2, "/a2.png"));
		table.insert(album(6006202, cardId, 1, "/a1.png"));
		String card = WebTestSupport.get("/mediaDesign.htm?mediaId=" + mediaId + "&orderIsCardType=true&cardId=" + cardId + "&designId=6006100").body();
		assertTrue(card.contains("名片号 " + cardId) && card.contains("<td id=\"editable\">false</td>"), card);
		assertTrue(card.indexOf("/a1.png") > 0 && card.indexOf("/a1.png") < card.indexOf("/a2.png"), card);
		assertTrue(card.contains("dzmpImages/") && card.contains("/5，"), card);
		// With the status lowered to 50 the same page becomes editable, so only a status above 50
		// locks it; orderIsCardType=1 is taken as true as well.
		table.update(DesignOrder.class, new Updater().addMust("designId", 6006100).addField("status", 50));
		assertTrue(WebTestSupport.get("/mediaDesign.htm?mediaId=" + mediaId + "&orderIsCardType=1&cardId=" + cardId + "&designId=6006100").body().contains("<td id=\"editable\">true</td>"));
	}

	@Test
	void materialListAndPreview() throws Exception
	{
		// A one-page template with two texts on page bid 0, saved directly through MediaDao
		// without the web call.
		MediaModel model = MediaDao.createMedia(1, 92, 56, 92, 56, 0, 0, 300, 1, 2, 0, false, 0, "");
		long mediaId = model.getCanvas().getMediaId();
		MediaDao.saveMedia(Jsons.toObject(MediaTests.mediaJson(model,
			MediaTests.text(mediaId, 0, 0, "J8甲", null, null) + "," + MediaTests.text(mediaId, 0, 1, "J8乙", null, null), ""), MediaModel.class));
		String list = WebTestSupport.get("/mediaMaterialList.htm?mediaId=" + mediaId).body();
		// Three row openings: one beyond the two material rows, and each material row shows the
		// template id.
		assertEquals(3, count(list, "<tr>"));
		assertEquals(2, count(list, "<td>" + mediaId + "</td>"));
		assertTrue(list.indexOf("J8甲") > 0 && list.indexOf("J8甲") < list.indexOf("J8乙"), list);

		HttpResponse<String> preview = WebTestSupport.get("/mediaPreview.htm");
		assertEquals(200, preview.statusCode());
		assertTrue(preview.body().contains("id=\"preview\""));
	}

	/**
	 * Builds a library SVG material in category j6 with sequence -1 and a thumbnail path derived
	 * from its id.
	 */
	private static MaterialSvg material(long svgId, String typeCode, int svgStatus)
	{
		MaterialSvg m = new MaterialSvg();
		m.setSvgId(svgId);
		m.setTypeCode(typeCode);
		m.setCatCode("j6");
		m.setSvgStatus(svgStatus);
		m.setSvgSeq(-1);
		m.setSvgThumbnail("/t" + svgId + ".png");
		m.setSvgCode("<svg width=\"10\" height=\"10\"></svg>");
		return m;
	}

	/**
	 * Builds a type 1, state 1 album image of the given card; sort decides its place on the card
	 * page.
	 */
	private static DzmpImageStorage album(long id, long cardId, int sort, String url)
	{
		DzmpImageStorage img = new DzmpImageStorage();
		img.setId(id);
		img.setType(1);
		img.setUserCardId(cardId);
		img.setImgUrl(url);
		img.setSort(sort);
		img.setState(1);
		img.setAddOperatorCode("tester");
		img.setAddTime(Sqls.nowTimestamp());
		return img;
	}
}
