/*
 * Drives the material category console over HTTP as the signed-in tester. The test inserts two
 * categories and checks the list order and forms. It then checks the refusals, an update, and a
 * delete that is refused while a material uses the category. Successful writes answer 302, and
 * MaterialCatCache reflects each change at once.
 */
package com.telvimex.media.manage.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MaterialSvg;
import com.telvimex.media.service.cache.MaterialCatCache;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/** J1: material categories through /materialCat.htm. */
class MaterialCatActionTest
{
	/**
	 * Posts a full insert form of type image; the name is derived from the code, so only code,
	 * label and sequence vary per call.
	 */
	private static HttpResponse<String> insert(String code, String label, String seq) throws Exception
	{
		return WebTestSupport.post("/materialCat.htm?method=insert", "catCode", code, "typeCode", "image", "catName", "名" + code, "catStatus", "0", "catLabel", label, "catSeq", seq);
	}

	@Test
	void categoryListInsertUpdateDelete() throws Exception
	{
		WebTestSupport.start();
		MaterialCatCache cache = Global.get(MaterialCatCache.class);
		// The label typed with a full-width comma is stored with an ASCII comma, as the cache's
		// value shows.
		assertEquals(302, insert("j1b", "花，草", "9102").statusCode());
		assertEquals(302, insert("j1a", "", "9101").statusCode());
		assertEquals("花,草", cache.get("j1b").getCatLabel());

		// the list is sorted by catSeq: j1a (9101) before j1b (9102)
		String list = WebTestSupport.get("/materialCat.htm").body();
		// indexOf above 0 also proves j1a is listed at all before its position is compared with
		// j1b's.
		assertTrue(list.indexOf(">j1a<") > 0 && list.indexOf(">j1a<") < list.indexOf(">j1b<"), list);
		assertTrue(WebTestSupport.get("/materialCat.htm?method=add").body().contains("name=\"catSeq\""));
		assertTrue(WebTestSupport.get("/materialCat.htm?method=modify&catCode=j1b").body().contains("value=\"花,草\""));

		// refusals: duplicate code, missing name, a code over 16 characters
		HttpResponse<String> duplicate = insert("j1b", "", "1");
		assertEquals(400, duplicate.statusCode());
		assertTrue(duplicate.body().contains("分类编码已存在，请重新输入"));
		assertTrue(WebTestSupport.post("/materialCat.htm?method=insert", "catCode", "j1c", "typeCode", "image", "catSeq", "1").body().contains("请输入分类名称"));
		// j1-seventeen-char has 17 characters, one over 16, and the code check refuses it even on
		// a GET to update.
		assertTrue(WebTestSupport.get("/materialCat.htm?method=update&catCode=j1-seventeen-char").body().contains("字符编码不能为空且不超过16个字母"));

		// The update also normalizes the full-width comma in the new label.
		assertEquals(302, WebTestSupport.post("/materialCat.htm?method=update", "catCode", "j1b", "typeCode", "bg", "catName", "改名", "catStatus", "0", "catLabel", "甲，乙", "catSeq", "9100").statusCode());
		assertEquals("改名", cache.get("j1b").getCatName());
		assertEquals("甲,乙", cache.get("j1b").getCatLabel());

		// a category in use by a material is kept; once the material is gone it can be deleted
		assertEquals(302, WebTestSupport.post("/materialSvg.htm?method=insert", "typeCode", "text", "catCode", "j1b", "svgSeq", "1", "svgCode", "<svg/>").statusCode());
		HttpResponse<String> used = WebTestSupport.get("/materialCat.htm?method=delete&catCode=j1b");
		assertEquals(400, used.statusCode());
		assertTrue(used.body().contains("该分类已被使用，不允许删除"));
		// The material is removed straight through the ORM, so only the category delete goes
		// through the console.
		ORM.get(ZTable.class).delete(MaterialSvg.class, new Selector("catCode", "j1b"));
		assertEquals(302, WebTestSupport.get("/materialCat.htm?method=delete&catCode=j1b").statusCode());
		assertNull(cache.get("j1b"));
		// getName answers an empty string, not null, for a code no longer in the cache.
		assertEquals("", cache.getName("j1b"));
	}
}
