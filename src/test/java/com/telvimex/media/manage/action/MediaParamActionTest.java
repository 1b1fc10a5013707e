/*
 * Checks the parameter admin page /mediaParam.htm: inserts, a refused duplicate key, a refused
 * empty name, lists filtered by category and type, the modify and add forms, and an update. Values
 * are read back from MediaParamCache, which shows that each accepted write reaches the cache. All
 * rows use category 9301.
 */
package com.telvimex.media.manage.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.WebTestSupport;
import com.telvimex.media.service.cache.MediaParamCache;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;

/** J3: media parameters through /mediaParam.htm, keyed by paramCat plus paramKey. */
class MediaParamActionTest
{
	/**
	 * Posts a full form for category 9301 to the given method; the name is built from the key, so
	 * j3a is named 名j3a, and an accepted write answers with a redirect.
	 */
	private static HttpResponse<String> save(String method, String key, String type, String value) throws Exception
	{
		return WebTestSupport.post("/mediaParam.htm?method=" + method, "paramCat", "9301", "paramType", type, "paramKey", key, "paramName", "名" + key,
			"paramValue", value, "paramDesc", "", "paramIndex", "1");
	}

	@Test
	void parameterListModifyInsertUpdate() throws Exception
	{
		WebTestSupport.start();
		MediaParamCache cache = Global.get(MediaParamCache.class);
		assertEquals(302, save("insert", "j3a", "2", "甲").statusCode());
		assertEquals(302, save("insert", "j3b", "3", "乙").statusCode());
		assertEquals("甲", cache.item(9301, "j3a").getParamValue());

		// The key j3a is already taken in category 9301, so this insert is refused with status 400
		// even though its type differs.
		HttpResponse<String> duplicate = save("insert", "j3a", "3", "丙");
		assertEquals(400, duplicate.statusCode());
		assertTrue(duplicate.body().contains("参数键已存在，请重新输入"));
		// A form without paramName is refused with the empty-name message.
		assertTrue(WebTestSupport.post("/mediaParam.htm?method=insert", "paramCat", "9301", "paramType", "2", "paramKey", "j3c", "paramIndex", "1").body().contains("参数名不允许为空"));

		String list = WebTestSupport.get("/mediaParam.htm?paramCat=9301&paramType=2").body();
		// The type 2 filter keeps j3a and leaves out j3b, which has type 3.
		assertTrue(list.contains(">j3a<") && !list.contains(">j3b<"), list);
		// Row links carry category and key joined by a comma, percent-encoded as %2C.
		assertTrue(list.contains("data=9301%2Cj3a"), list);
		assertTrue(WebTestSupport.get("/mediaParam.htm?paramCat=9301").body().contains(">j3b<"));
		assertTrue(WebTestSupport.get("/mediaParam.htm?method=modify&data=9301,j3a").body().contains("value=\"甲\""));
		assertTrue(WebTestSupport.get("/mediaParam.htm?method=add").body().contains("name=\"paramIndex\""));

		// An update goes through the same form as an insert and replaces the cached value.
		assertEquals(302, save("update", "j3a", "2", "丁").statusCode());
		assertEquals("丁", cache.item(9301, "j3a").getParamValue());
	}
}
