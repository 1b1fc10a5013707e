// Stand-in for the company's object storage (OSS) upload client: keeps each object as a file under
// <oss.root>/<bucket>/<key> and answers the http URL <oss.urlPre>/<bucket>/<key>.
package com.telvimex.oss.service.oss;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.telvimex.kernel.Global;

public class OssUploadService
{
	private final Path root = Paths.get(Global.getString("oss", "root", "./oss"));
	private final String urlPre = Global.getString("oss", "urlPre", "http://127.0.0.1:8088/oss");

	/**
	 * Copies the file at path to the bucket under key. isInternal picks the cloud's internal
	 * endpoint for the transfer, which a local folder does not have.
	 */
	public String uploadFile(String bucketName, String key, String path, boolean isInternal) throws IOException
	{
		Path target = root.resolve(bucketName).resolve(key);
		Files.createDirectories(target.getParent());
		Files.copy(Paths.get(path), target, StandardCopyOption.REPLACE_EXISTING);
		return urlPre + "/" + bucketName + "/" + key;
	}
}
