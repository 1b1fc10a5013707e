/*
 * Stand-in for the company framework's multipart/form-data reader: the text fields of the posted
 * form and its (first) file.
 */
package org.telvimex.httpd;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HttpUploader
{
	private final Map<String, String> parameters = new HashMap<>();
	private String fileName;
	private byte[] bytes;

	/** Reads the request's multipart body; a body over max bytes is refused. */
	public void parseHttpRequest(HttpRequest request, int max) throws Exception
	{
		byte[] body = request.getBody();
		if (body.length > max)
			throw new Exception("上传内容超过" + (max / 1024 / 1024) + "M");
		String type = request.getContentType();
		int at = type.indexOf("boundary=");
		if (at < 0)
			throw new Exception("不是multipart/form-data请求");
		String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0)
		{
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;//CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next)
			{
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);//CRLF before the delimiter
				String name = attribute(head, "name");
				String file = attribute(head, "filename");
				if (file != null)
				{
					if (bytes == null && !file.isEmpty())
					{
						fileName = file;
						bytes = content;
					}
				}
				else if (name != null)
					parameters.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String head, String name)
	{
		for (String part : head.split("[;\r\n]"))
		{
			part = part.trim();
			if (part.startsWith(name + "="))
				return part.substring(name.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] find, int from)
	{
		outer:
		for (int i = from; i <= data.length - find.length; i++)
		{
			for (int j = 0; j < find.length; j++)
			{
				if (data[i + j] != find[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	/** A text field of the form, null when absent. */
	public String getParameter(String name)
	{
		return parameters.get(name);
	}

	/** The extension of the posted file's name, without the dot ("" when it has none). */
	public String getFileExt()
	{
		if (fileName == null)
			return null;
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/** The posted file's bytes, null when no file was posted. */
	public byte[] getBytes()
	{
		return bytes;
	}
}
