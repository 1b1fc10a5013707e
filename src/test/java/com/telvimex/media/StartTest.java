/*
 * Checks a started program end to end. WebTestSupport.start boots the program and signs in. The
 * test then checks that the canvas controller and the parameter cache are registered. A
 * cookie-less client gets the login page but a 401 from the presenter endpoint, while the
 * signed-in client opens the category page.
 */
package com.telvimex.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.service.cache.MediaParamCache;
import com.telvimex.media.service.handler.MediaCanvasController;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.URI;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;

/** J0: the start brings up database, services and the console; the login page answers. */
class StartTest
{
	@Test
	void startServesLoginAndRefusesUnsignedPresenter() throws Exception
	{
		WebTestSupport.start();
		assertNotNull(Global.getService(MediaCanvasController.class));
		assertNotNull(Global.getWithoutNew(MediaParamCache.class));
		// A new client without a cookie manager carries no session, so it acts as a visitor who
		// never signed in.
		HttpClient anonymous = HttpClient.newHttpClient();
		HttpResponse<String> login = anonymous.send(HttpRequest.newBuilder(URI.create(WebTestSupport.url("/login.htm"))).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, login.statusCode());
		assertTrue(login.body().contains("operatorCode"));
		HttpResponse<String> refused = anonymous.send(HttpRequest.newBuilder(URI.create(WebTestSupport.url("/presenter.htm?method=MediaPresenter.doRefreshCache"))).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(401, refused.statusCode());
		// WebTestSupport.get uses the shared client whose cookie manager holds the session from
		// the sign-in in start, so the console page answers 200.
		assertEquals(200, WebTestSupport.get("/materialCat.htm").statusCode());
	}
}
