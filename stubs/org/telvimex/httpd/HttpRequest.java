/*
 * Stand-in for the company framework's HTTP request: the parameters (query string and url-encoded
 * body), attributes for the view, validation, the signed-in operator and the reply of one call,
 * over the JDK's com.sun.net.httpserver exchange.
 */
package org.telvimex.httpd;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.httpd.context.core.Context;
import org.telvimex.httpd.validate.Validate;

import com.sun.net.httpserver.HttpExchange;

public class HttpRequest
{
	/** Session key holding the signed-in operator code. */
	static final String SESSION_NAME = "operatorCode";

	private final HttpExchange exchange;
	private final Context context;
	private final Map<String, Object> session;
	private final byte[] body;
	private final Map<String, List<String>> parameters = new LinkedHashMap<>();
	private final Map<String, Object> attributes = new LinkedHashMap<>();
	private final List<Validate> validates = new ArrayList<>();
	private String alertMsg;

	int responseCode = 200;
	String responseText;
	String history;

	HttpRequest(HttpExchange exchange, Context context, Map<String, Object> session) throws IOException
	{
		this.exchange = exchange;
		this.context = context;
		this.session = session;
		this.body = exchange.getRequestBody().readAllBytes();
		parse(exchange.getRequestURI().getRawQuery());
		if (getContentType().startsWith("application/x-www-form-urlencoded"))
			parse(new String(body, StandardCharsets.UTF_8));
	}

	private void parse(String query)
	{
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&"))
		{
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			parameters.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
	}

	byte[] getBody()
	{
		return body;
	}

	HttpExchange getExchange()
	{
		return exchange;
	}

	Map<String, Object> getAttributes()
	{
		return attributes;
	}

	/*********************************************************/
	// parameters
	/*********************************************************/

	public boolean hasParameter(String name)
	{
		return parameters.containsKey(name);
	}

	/**
	 * The value as sent, null when absent. The views escape markup on output, so it is stored as
	 * typed and nothing is filtered here (@AnFilterNot changes nothing).
	 */
	public String getParameter(String name)
	{
		return getParameterNoFilter(name);
	}

	/** The value, or the default when absent or empty. */
	public String getParameter(String name, String defaultValue)
	{
		String value = getParameter(name);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	public String getParameterNoFilter(String name)
	{
		List<String> values = parameters.get(name);
		return values == null ? null : values.get(0);
	}

	public String getParameterNoFileterOnCNT(String name)
	{
		return getParameterNoFilter(name);
	}

	/** The number, or -1 when absent or not a number. */
	public int getParameterInt(String name)
	{
		return getParameterInt(name, -1);
	}

	public int getParameterInt(String name, int defaultValue)
	{
		try
		{
			return Integer.parseInt(getParameterNoFilter(name).trim());
		}
		catch (RuntimeException e)
		{
			return defaultValue;
		}
	}

	/** The number, or -1 when absent or not a number. */
	public long getParameterLong(String name)
	{
		return getParameterLong(name, -1);
	}

	public long getParameterLong(String name, long defaultValue)
	{
		try
		{
			return Long.parseLong(getParameterNoFilter(name).trim());
		}
		catch (RuntimeException e)
		{
			return defaultValue;
		}
	}

	/** "true" or "1" is true; false when absent. */
	public boolean getParameterBoolean(String name)
	{
		return getParameterBoolean(name, false);
	}

	public boolean getParameterBoolean(String name, boolean defaultValue)
	{
		String value = getParameterNoFilter(name);
		if (value == null || value.trim().isEmpty())
			return defaultValue;
		return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
	}

	/** Each parameter's first raw value. */
	public Map<String, String> getParameterMap()
	{
		Map<String, String> map = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> entry : parameters.entrySet())
			map.put(entry.getKey(), entry.getValue().get(0));
		return map;
	}

	/**
	 * A new object of the class with each field that has a parameter of its name set from the raw
	 * value; empty values leave number fields as they are.
	 */
	public <T> T getParameter(Class<T> cls) throws Exception
	{
		T obj = cls.getDeclaredConstructor().newInstance();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
					continue;
				String value = getParameterNoFilter(field.getName());
				if (value == null || (value.trim().isEmpty() && field.getType() != String.class))
					continue;
				field.setAccessible(true);
				field.set(obj, convert(value, field.getType()));
			}
		}
		return obj;
	}

	/** The value as the given type; null (or the primitive's zero) for a missing value. */
	static Object convert(String value, Class<?> type)
	{
		boolean missing = value == null || value.trim().isEmpty();
		if (type == String.class)
			return value;
		if (type == int.class || type == Integer.class)
			return missing ? (type == int.class ? 0 : null) : Integer.valueOf(value.trim());
		if (type == long.class || type == Long.class)
			return missing ? (type == long.class ? 0L : null) : Long.valueOf(value.trim());
		if (type == double.class || type == Double.class)
			return missing ? (type == double.class ? 0d : null) : Double.valueOf(value.trim());
		if (type == float.class || type == Float.class)
			return missing ? (type == float.class ? 0f : null) : Float.valueOf(value.trim());
		if (type == short.class || type == Short.class)
			return missing ? (type == short.class ? (short) 0 : null) : Short.valueOf(value.trim());
		if (type == byte.class || type == Byte.class)
			return missing ? (type == byte.class ? (byte) 0 : null) : Byte.valueOf(value.trim());
		if (type == boolean.class || type == Boolean.class)
			return missing ? (type == boolean.class ? false : null) : "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
		if (type == Timestamp.class)
			return missing ? null : Timestamp.valueOf(value.trim());
		throw new IllegalArgumentException("不支持的参数类型：" + type.getName());
	}

	static String escape(String value)
	{
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray())
		{
			switch (c)
			{
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/*********************************************************/
	// request
	/*********************************************************/

	/** The Content-Type header, "" when absent. */
	public String getContentType()
	{
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		return type == null ? "" : type;
	}

	public Context getContext()
	{
		return context;
	}

	/** The signed-in operator code, null when not signed in. */
	public String getSessionName()
	{
		return session == null ? null : (String) session.get(SESSION_NAME);
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	/*********************************************************/
	// validation
	/*********************************************************/

	public void addValidate(Validate validate)
	{
		validates.add(validate);
	}

	/** Runs the checks added so far; on the first failure keeps its alert and answers false. */
	public boolean chkValidate()
	{
		try
		{
			for (Validate validate : validates)
			{
				if (!validate.validate(this))
				{
					alertMsg = validate.getAlert();
					return false;
				}
			}
			return true;
		}
		finally
		{
			validates.clear();
		}
	}

	public String getAlertMsg()
	{
		return alertMsg;
	}

	/*********************************************************/
	// reply
	/*********************************************************/

	/** The reply text, sent with status 200. */
	public void setResponseResult(String text)
	{
		setResponseResult(200, text);
	}

	/** The reply text, sent with the given status code (e.g. 701). */
	public void setResponseResult(int code, String text)
	{
		this.responseCode = code;
		this.responseText = text;
	}

	/** The reply is this message with an error status (400). */
	public void setResponseError(String message)
	{
		this.responseCode = 400;
		this.responseText = message;
	}

	/** The page answers with this alert and a link back to the previous page. */
	public void returnHistory(String alert)
	{
		this.history = alert == null ? "" : alert;
	}
}
