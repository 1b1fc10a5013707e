// Stand-in server for the business platform's API gateway that DzmpServiceClientUtil calls: the
// OAuth token endpoint and the e-card (usercard) and album image endpoints, data kept in memory.
// Answers {"code":0,"data":...} or {"code":<error>,"msg":...}; calls that send access_token need one
// this gateway issued.
package org.telvimex.standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.telvimex.kernel.Global;

public class BusinessPlatformGateway
{
	private static final String API = "/api-busi/dzmp/";

	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<Long, JSONObject> cards = new ConcurrentHashMap<>();
	private final Map<Long, JSONObject> images = new ConcurrentHashMap<>();
	private final AtomicLong ids = new AtomicLong();

	public static void main(String[] args) throws IOException
	{
		int port = Global.getInt("standin", "gatewayPort", 8091);
		start(port);
		System.out.println("business platform gateway on http://127.0.0.1:" + port + "/");
	}

	/** Starts a gateway with no data on 127.0.0.1; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException
	{
		BusinessPlatformGateway gateway = new BusinessPlatformGateway();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", gateway::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null)
		{
			for (String pair : rawQuery.split("&"))
			{
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Object reply;
		int status = 200;
		try
		{
			reply = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, body);
			if (reply == null)
			{
				status = 404;
				reply = error(404, "no such endpoint");
			}
		}
		catch (RuntimeException e)
		{
			reply = error(1, String.valueOf(e.getMessage()));
		}
		byte[] bytes = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private Object answer(String method, String path, Map<String, String> query, String body)
	{
		boolean post = "POST".equals(method);
		if (post && path.equals("/admin-auth/oauth/token"))
		{
			if (!"password".equals(query.get("grant_type")) || isBlank(query.get("username")))
				return JSON.parseObject("{\"error\":\"invalid_grant\"}");
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			return new JSONObject().fluentPut("access_token", token).fluentPut("token_type", "bearer");
		}
		if (!path.startsWith(API))
			return null;
		String[] parts = path.substring(API.length()).split("/");
		String entity = parts[0];
		String action = parts.length > 1 ? parts[1] : "";
		if (!entity.equals("usercard") && !entity.equals("image"))
			return null;
		if (post)
		{
			if (!tokens.contains(query.get("access_token")))
				return error(401, "invalid access_token");
			JSONObject json = JSON.parseObject(body);
			if (json == null)
				throw new IllegalArgumentException("request body is empty");
			switch (entity + "/" + action)
			{
			case "usercard/createDefaultCard":
				if (json.getLongValue("designId") <= 0)
					return error(1, "designId is required");
				return ok(store(cards, json));
			case "usercard/update":
				JSONObject card = cards.get(json.getLongValue("id"));
				if (card == null)
					return error(1, "card " + json.getLongValue("id") + " not found");
				card.putAll(json);
				return ok(card);
			case "image/save":
				return ok(saveImage(json));
			case "image/batchSave":
				JSONArray list = json.getJSONArray("images");
				if (list == null || list.isEmpty())
					return error(1, "images is required");
				for (int i = 0; i < list.size(); i++)
					checkImage(list.getJSONObject(i));
				return ok(list.stream().map(o -> saveImage((JSONObject) o)).collect(Collectors.toList()));
			default:
				return null;
			}
		}
		if (!"GET".equals(method))
			return null;
		Map<Long, JSONObject> table = entity.equals("usercard") ? cards : images;
		if (action.equals("list"))
		{
			List<JSONObject> rows;
			if (entity.equals("usercard"))
				rows = cards.values().stream()
						.filter(c -> String.valueOf(c.getLongValue("designId")).equals(query.get("designId")))
						.sorted(Comparator.comparingLong((JSONObject c) -> c.getLongValue("id")))
						.collect(Collectors.toList());
			else
				rows = images.values().stream()
						.filter(m -> String.valueOf(m.getLongValue("userCardId")).equals(query.get("userCardId")))
						.filter(m -> query.get("type") == null || String.valueOf(m.getIntValue("type")).equals(query.get("type")))
						.sorted(Comparator.comparingInt((JSONObject m) -> m.getIntValue("sort")).thenComparingLong(m -> m.getLongValue("id")))
						.collect(Collectors.toList());
			return ok(rows);
		}
		if (action.equals("del") && parts.length == 3)
		{
			if (table.remove(Long.parseLong(parts[2])) == null)
				return error(1, entity + " " + parts[2] + " not found");
			return ok(null);
		}
		if (parts.length == 2)
		{
			JSONObject row = table.get(Long.parseLong(action));
			return row == null ? error(1, entity + " " + action + " not found") : ok(row);
		}
		return null;
	}

	private void checkImage(JSONObject image)
	{
		if (!cards.containsKey(image.getLongValue("userCardId")))
			throw new IllegalArgumentException("card " + image.getLongValue("userCardId") + " not found");
	}

	private JSONObject saveImage(JSONObject image)
	{
		checkImage(image);
		return store(images, image);
	}

	private JSONObject store(Map<Long, JSONObject> table, JSONObject row)
	{
		row.put("id", ids.incrementAndGet());
		table.put(row.getLongValue("id"), row);
		return row;
	}

	private static JSONObject ok(Object data)
	{
		return new JSONObject().fluentPut("code", 0).fluentPut("data", data);
	}

	private static JSONObject error(int code, String msg)
	{
		return new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
	}

	private static boolean isBlank(String s)
	{
		return s == null || s.isBlank();
	}
}
