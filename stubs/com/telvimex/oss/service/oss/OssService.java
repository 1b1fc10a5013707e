// Stand-in for the company's object storage (OSS) service: removes the object that an
// OssUploadService URL (<oss.urlPre>/<bucket>/<key>) names from <oss.root>/<bucket>/<key>.
package com.telvimex.oss.service.oss;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.telvimex.kernel.Global;

public class OssService
{
	private final Path root = Paths.get(Global.getString("oss", "root", "./oss"));
	private final String urlPre = Global.getString("oss", "urlPre", "http://127.0.0.1:8088/oss");

	/** A URL outside this bucket names no object here and is left alone. */
	public void deleteFile(String bucketName, String url) throws IOException
	{
		String prefix = urlPre + "/" + bucketName + "/";
		if (url != null && url.startsWith(prefix))
			Files.deleteIfExists(root.resolve(bucketName).resolve(url.substring(prefix.length())));
	}
}
