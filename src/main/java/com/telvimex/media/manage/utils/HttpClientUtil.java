/*
 * Sends GET and JSON POST requests with Apache HttpClient and returns the response body as UTF-8
 * text. Each public method builds its URI with URIBuilder, turning the optional params map into
 * query pairs through toPairs, then hands the request to execute. execute opens a fresh default
 * client for each call and closes both the client and the response before returning.
 */
package com.telvimex.media.manage.utils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求工具：参数放在查询串，JSON 作为请求体，返回响应体文本
 */
public class HttpClientUtil {

	public static String sendGet(String url) throws URISyntaxException, IOException {
		// A null params map adds no query parameters, because toPairs then returns an empty list.
		return sendGet(url, null);
	}

	public static String sendGet(String url, TreeMap<String, String> params) throws URISyntaxException, IOException {
		// Pairs are added after any query already in url, in the TreeMap's key order: {b=2, a=1}
		// becomes ?a=1&b=2.
		return execute(new HttpGet(new URIBuilder(url).addParameters(toPairs(params)).build()));
	}

	public static String sendJsonPost(String url, TreeMap<String, String> params, TreeMap<String, String> headers, String json) throws URISyntaxException, IOException {
		HttpPost post = new HttpPost(new URIBuilder(url).addParameters(toPairs(params)).build());
		if (headers != null) {
			// setHeader replaces any header of the same name, so each key yields exactly one
			// header, and headers are applied in key order.
			headers.forEach(post::setHeader);
		}
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		return execute(post);
	}

	public static String sendJsonPost(String url, TreeMap<String, String> params, TreeMap<String, String> headers, LinkedHashMap<String, Object> json) throws URISyntaxException, IOException {
		// fastjson writes the LinkedHashMap's entries in insertion order, so the fields in the
		// body come out in the order they were put.
		return sendJsonPost(url, params, headers, JSON.toJSONString(json));
	}

	private static List<NameValuePair> toPairs(Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<>();
		if (params != null) {
			params.forEach((k, v) -> pairs.add(new BasicNameValuePair(k, v)));
		}
		return pairs;
	}

	private static String execute(HttpRequestBase request) throws IOException {
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(request)) {
			// A response without an entity gives an empty string. The status code is not examined,
			// so the body of an error response comes back like any other.
			return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		}
	}
}
