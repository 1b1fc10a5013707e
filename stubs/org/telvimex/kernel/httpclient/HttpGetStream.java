/*
 * Stand-in for the company framework's HttpGetStream: a GET whose body is read as bytes. A failed
 * connection leaves the response status at 0.
 */
package org.telvimex.kernel.httpclient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;

public class HttpGetStream
{
	private static final Log log = LogFactory.getLog(HttpGetStream.class);

	private final String url;
	private int connectTimeout = 30;
	private int responseStatus;
	private byte[] bytes;

	public HttpGetStream(String url)
	{
		this.url = url;
	}

	/** Connect and read timeout in seconds. */
	public void setConnectTimeout(int seconds)
	{
		this.connectTimeout = seconds;
	}

	public void execute()
	{
		responseStatus = 0;
		bytes = null;
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(connectTimeout * 1000);
			conn.setReadTimeout(connectTimeout * 1000);
			conn.setInstanceFollowRedirects(true);
			int status = conn.getResponseCode();
			if (status == 200)
			{
				try (InputStream in = conn.getInputStream())
				{
					bytes = in.readAllBytes();
				}
			}
			responseStatus = status;
		}
		catch (Exception e)
		{
			log.error("读取[%s]异常:%s", url, e.getMessage());
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	public int getResponseStatus()
	{
		return responseStatus;
	}

	public byte[] getBytes()
	{
		return bytes;
	}
}
