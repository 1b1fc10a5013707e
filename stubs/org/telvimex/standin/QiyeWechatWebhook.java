// Stand-in server for WeChat Work (企业微信) group-robot webhooks: records every message posted to it
// (the webhook key from the query and the body as sent) and answers as the webhook does; a GET
// answers the list of what was posted, oldest first.
package org.telvimex.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.telvimex.kernel.Global;

public class QiyeWechatWebhook
{
	private final List<JSONObject> posted = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException
	{
		int port = Global.getInt("standin", "webhookPort", 8092);
		start(port);
		System.out.println("WeChat Work webhook receiver on http://127.0.0.1:" + port + "/cgi-bin/webhook/send");
	}

	/** Starts a receiver with nothing recorded on 127.0.0.1; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException
	{
		QiyeWechatWebhook webhook = new QiyeWechatWebhook();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", webhook::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String reply;
		if ("POST".equals(exchange.getRequestMethod()))
		{
			String query = exchange.getRequestURI().getQuery();
			String key = query != null && query.startsWith("key=") ? query.substring(4) : "";
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			posted.add(new JSONObject().fluentPut("key", key).fluentPut("body", body));
			reply = "{\"errcode\":0,\"errmsg\":\"ok\"}";
		}
		else
			reply = JSON.toJSONString(posted);
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
