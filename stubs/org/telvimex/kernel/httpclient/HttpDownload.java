/*
 * Stand-in for the company framework's HttpDownload: a GET whose body is saved as fileDir +
 * fileName; the response counts as a success only when the status is 200 and the file is saved.
 */
package org.telvimex.kernel.httpclient;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.StandardCopyOption;

import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;

public class HttpDownload
{
	private static final Log log = LogFactory.getLog(HttpDownload.class);

	private final String url;
	private String fileDir;
	private String fileName;
	private boolean responseSuccess;

	public HttpDownload(String url)
	{
		this.url = url;
	}

	public void setFileDir(String fileDir)
	{
		this.fileDir = fileDir;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public void execute()
	{
		responseSuccess = false;
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(300000);
			if (conn.getResponseCode() != 200)
				return;
			File file = new File(fileDir, fileName);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream())
			{
				java.nio.file.Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			responseSuccess = true;
		}
		catch (Exception e)
		{
			log.error("下载[%s]异常:%s", url, e.getMessage());
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	public boolean isResponseSuccess()
	{
		return responseSuccess;
	}
}
