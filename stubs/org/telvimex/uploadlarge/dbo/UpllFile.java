/*
 * Stand-in for the company framework's uploaded-file row: UPLL_FILE keyed by FILE_ID, naming a
 * file on disk and the /service/upll/ URL that serves it. The table name has no placeholder, so
 * callers' addReplace("id", null) changes nothing.
 */
package org.telvimex.uploadlarge.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("UpllFile")
@AnNew
@AnTable(table="UPLL_FILE", key="FILE_ID", type="InnoDB")
public class UpllFile implements Serializable
{
	private static final long serialVersionUID = 1L;

	@AnTableField(column="FILE_ID", type="string,64", notNull=true)
	private String fileId;

	@AnTableField(column="FILE_MD5", type="string,32", notNull=false)
	private String fileMd5;

	@AnTableField(column="FILE_EXT", type="string,16", notNull=false)
	private String fileExt;

	@AnTableField(column="FILE_LENGTH", type="long", notNull=true)
	private long fileLength;

	@AnTableField(column="FILE_PATH", type="string,500", notNull=true)
	private String filePath;

	@AnTableField(column="FILE_NAME", type="string,200", notNull=false)
	private String fileName;

	@AnTableField(column="FILE_URL", type="string,200", notNull=true)
	private String fileUrl;

	/** yyyy-MM-dd HH:mm:ss */
	@AnTableField(column="FILE_TIME", type="string,19,char", notNull=false)
	private String fileTime;

	@Override
	public String toString()
	{
		return Jsons.toString(this);
	}

	public String getFileId()
	{
		return this.fileId;
	}
	public void setFileId(String fileId)
	{
		this.fileId = fileId;
	}
	public String getFileMd5()
	{
		return this.fileMd5;
	}
	public void setFileMd5(String fileMd5)
	{
		this.fileMd5 = fileMd5;
	}
	public String getFileExt()
	{
		return this.fileExt;
	}
	public void setFileExt(String fileExt)
	{
		this.fileExt = fileExt;
	}
	public long getFileLength()
	{
		return this.fileLength;
	}
	public void setFileLength(long fileLength)
	{
		this.fileLength = fileLength;
	}
	public String getFilePath()
	{
		return this.filePath;
	}
	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	public String getFileName()
	{
		return this.fileName;
	}
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	public String getFileUrl()
	{
		return this.fileUrl;
	}
	public void setFileUrl(String fileUrl)
	{
		this.fileUrl = fileUrl;
	}
	public String getFileTime()
	{
		return this.fileTime;
	}
	public void setFileTime(String fileTime)
	{
		this.fileTime = fileTime;
	}
}
