/*
 * Fetches the font list from the presenter endpoint with a plain HTTP client and no sign-in. It
 * checks that only fonts of status 0 come back, in index order, each with a download URL built
 * from its file name. Other rows may be in the table, so only names starting with "EdRmi " are
 * collected.
 */
package com.telvimex.media.manage.presenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MediaFont;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;

/** J19: other programs get the usable fonts with their download URLs, unsigned. */
class FontRmiPresenterTest
{
	@Test
	void fontListNamesUsableFontsInIndexOrder() throws Exception
	{
		WebTestSupport.start();
		// The rows are inserted out of index order, so the order of the answer has to come from
		// the index; the status 1 font must be left out.
		font("EdRmi Late", 7402, 0);
		font("EdRmi Early", 7401, 0);
		font("EdRmi Off", 7400, 1);
		HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebTestSupport.url("/presenter.htm?method=FontRmiPresenter.getFontList"))).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, reply.statusCode());
		String names = "";
		for (Object item : JSON.parseArray(reply.body()))
		{
			String name = ((JSONObject) item).getString("fontName");
			if (name.startsWith("EdRmi "))
				names += name + ";";
		}
		assertEquals("EdRmi Early;EdRmi Late;", names);
		// The URL of the font with index 7401 ends in the file name that font() builds from that
		// index.
		assertTrue(reply.body().contains("\"url\":\"http://media-res.example/font/edtest-7401.ttf\""), reply.body());
	}

	/**
	 * Inserts a font row whose file name is built from its index.
	 */
	private static void font(String name, int index, int status) throws Exception
	{
		MediaFont font = new MediaFont();
		font.setFontName(name);
		font.setFileName("edtest-" + index + ".ttf");
		font.setFontSvg("");
		font.setFontIndex(index);
		font.setFontStatus(status);
		ORM.get(ZTable.class).insert(font);
	}
}
