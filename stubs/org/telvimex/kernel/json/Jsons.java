/*
 * Stand-in for the company framework's Jsons, handing on to fastjson.
 */
package org.telvimex.kernel.json;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.kernel.extend.HashMapSO;
import org.telvimex.kernel.extend.HashMapSV;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class Jsons
{
	/** The object as JSON text (beans through their getters). */
	public static String toString(Object obj)
	{
		return JSON.toJSONString(obj);
	}

	/** A JSON object made of key/value pairs, e.g. toString("fileId", id, "fileUrl", url). */
	public static String toString(String key, Object value, Object... more)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(key, value);
		for (int i = 0; i + 1 < more.length; i += 2)
			map.put(String.valueOf(more[i]), more[i + 1]);
		return JSON.toJSONString(map);
	}

	public static <T> T toObject(String json, Class<T> cls)
	{
		return JSON.parseObject(json, cls);
	}

	public static <T> List<T> toList(String json, Class<T> cls)
	{
		return JSON.parseArray(json, cls);
	}

	/** The JSON object as a map; nested objects stay JSON objects whose toString is their JSON text. Empty text gives an empty map. */
	public static HashMapSO toMapSO(String json)
	{
		HashMapSO map = new HashMapSO();
		if (json == null || json.trim().isEmpty())
			return map;
		JSONObject obj = JSON.parseObject(json);
		if (obj != null)
			map.putAll(obj);
		return map;
	}

	/** The JSON object as a map whose values are converted to the given type. */
	public static <V> HashMapSV<V> toMapSV(String json, Class<V> cls)
	{
		HashMapSV<V> map = new HashMapSV<>();
		if (json == null || json.trim().isEmpty())
			return map;
		JSONObject obj = JSON.parseObject(json);
		if (obj != null)
		{
			for (String key : obj.keySet())
				map.put(key, obj.getObject(key, cls));
		}
		return map;
	}
}
