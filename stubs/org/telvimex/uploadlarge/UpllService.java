/*
 * Stand-in for the company framework's upload component: finds the files behind
 * /service/upl/&lt;url-safe Base64 of the folder&gt;/&lt;name&gt; (under media.mediaPathPre) and
 * /service/upll/&lt;fileId&gt;.&lt;ext&gt; (the UpllFile row), and stores a posted file with its
 * UpllFile row.
 */
package org.telvimex.uploadlarge;

import java.io.File;
import java.io.IOException;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.HttpUploader;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.codes.Base64;
import org.telvimex.kernel.util.codes.MD5;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.uploadlarge.dbo.UpllFile;

public class UpllService
{
	/** Largest file the upload endpoint takes. */
	private static final int MAX_UPLOAD = 10 * 1024 * 1024;

	/** The file a /service/upl/ path names, null when there is none or it lies outside the root. */
	public static File uplFile(String path) throws IOException
	{
		String rest = path.substring("/service/upl/".length());
		int slash = rest.lastIndexOf('/');
		if (slash <= 0)
			return null;
		String dir = Base64.decodeFileUrlUTF8(rest.substring(0, slash));
		File root = new File(Global.getString("media", "mediaPathPre", "./upload"));
		return inside(root, new File(root, dir + "/" + rest.substring(slash + 1)));
	}

	/** The file of the UpllFile a /service/upll/ path names, null when there is none. */
	public static File upllFile(String path) throws Exception
	{
		String name = path.substring("/service/upll/".length());
		int dot = name.indexOf('.');
		String fileId = dot < 0 ? name : name.substring(0, dot);
		UpllFile ufile = ORM.get(ZTable.class).item(UpllFile.class, new Selector("fileId", fileId));
		if (ufile == null)
			return null;
		File file = new File(ufile.getFilePath());
		return file.isFile() ? file : null;
	}

	/**
	 * Stores the posted multipart file under upload.rootDir/&lt;path&gt; (the "path" field, by default
	 * the day's design-material folder &lt;media.mediaRoot&gt;/design/&lt;yyyyMMdd&gt;) as
	 * &lt;fileId&gt;.&lt;ext&gt;, writes its UpllFile row and answers {"fileId":...,"fileUrl":...}.
	 */
	public static void upload(HttpRequest request) throws Exception
	{
		HttpUploader upload = new HttpUploader();
		upload.parseHttpRequest(request, MAX_UPLOAD);
		byte[] bytes = upload.getBytes();
		if (bytes == null)
		{
			request.setResponseError("请选择上传文件");
			return;
		}
		String dir = upload.getParameter("path");
		if (dir == null || dir.trim().isEmpty())
			dir = Global.getString("media", "mediaRoot", "media") + "/design/" + DateTimes.getDateTime8String();
		File root = new File(request.getContext().getAttributeString("upload.rootDir"));
		String fileId = Ids.uuid();
		String ext = upload.getFileExt().toLowerCase();
		File file = inside(root, new File(root, dir + "/" + fileId + (ext.isEmpty() ? "" : "." + ext)));
		if (file == null)
		{
			request.setResponseError("上传目录不正确");
			return;
		}
		if (!Files.write(file.getPath(), bytes))
		{
			request.setResponseError("文件保存失败，请重新上传");
			return;
		}

		UpllFile ufile = new UpllFile();
		ufile.setFileId(fileId);
		ufile.setFileMd5(MD5.encode(bytes));
		ufile.setFileExt(ext);
		ufile.setFileLength(bytes.length);
		ufile.setFilePath(file.getPath());
		ufile.setFileName(file.getName());
		ufile.setFileUrl("/service/upll/" + file.getName());
		ufile.setFileTime(DateTimes.getDateTimeString());
		ORM.get(ZTable.class).replace(ufile);
		request.setResponseResult(Jsons.toString("fileId", ufile.getFileId(), "fileUrl", ufile.getFileUrl()));
	}

	private static File inside(File root, File file) throws IOException
	{
		String base = root.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base) ? file : null;
	}
}
