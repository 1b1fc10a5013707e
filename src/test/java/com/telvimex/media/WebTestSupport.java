package com.telvimex.media;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

import org.telvimex.boot.Boot;
import org.telvimex.kernel.Global;
import org.telvimex.orm.ORM;

/**
 * Starts the program once for the web tests (Boot.start with src/test/resources/test.properties: an
 * in-memory database, the services, the web server on a free port) and calls it over HTTP as a
 * signed-in browser does.
 */
public final class WebTestSupport
{
	private static int port;
	private static HttpClient client;

	private WebTestSupport()
	{
	}

	/**
	 * Starts the program on first use and signs in; later calls reuse it, pointing the ORM back at its
	 * database (a service test may have opened another one).
	 */
	public static synchronized void start() throws Exception
	{
		if (port == 0)
		{
			port = Boot.start();
			client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
			post("/login.htm", "operatorCode", "tester");
		}
		else
			ORM.init(Global.getString("boot", "dbUrl"));
	}

	public static String url(String path)
	{
		return "http://127.0.0.1:" + port + path;
	}

	/** GET path; the reply with its status. */
	public static HttpResponse<String> get(String path) throws Exception
	{
		return client.send(HttpRequest.newBuilder(URI.create(url(path))).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** POST path with a form of name/value pairs. */
	public static HttpResponse<String> post(String path, String... nameValues) throws Exception
	{
		StringJoiner form = new StringJoiner("&");
		for (int i = 0; i < nameValues.length; i += 2)
			form.add(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8) + "=" + URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create(url(path)))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}

	/** Calls a presenter method, e.g. call("MediaPresenter.doNewPage", "mediaId", "1"). */
	public static HttpResponse<String> call(String method, String... nameValues) throws Exception
	{
		return post("/presenter.htm?method=" + method, nameValues);
	}

	/** POST path as a multipart form: the file in field "file" and name/value text fields. */
	public static HttpResponse<String> upload(String path, String fileName, byte[] bytes, String... nameValues) throws Exception
	{
		String boundary = "----test" + System.nanoTime();
		StringBuilder head = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2)
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(nameValues[i]).append("\"\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append("\"\r\n\r\n");
		HttpRequest request = HttpRequest.newBuilder(URI.create(url(path)))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArrays(java.util.List.of(head.toString().getBytes(StandardCharsets.UTF_8), bytes,
						("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8)))).build();
		return client.send(request, HttpResponse.BodyHandlers.ofString());
	}
}
