/*
 * Stand-in for the company framework's Zips helpers, on java.util.zip.
 */
package org.telvimex.kernel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zips
{
	/** Zips everything under the folder into zipPath, entry names relative to the folder. */
	public static void zip(String dirPath, String zipPath) throws IOException
	{
		File dir = new File(dirPath);
		File zipFile = new File(zipPath);
		if (zipFile.getParentFile() != null)
			zipFile.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile)))
		{
			add(out, dir, "", zipFile.getCanonicalFile());
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix, File zipFile) throws IOException
	{
		File[] files = dir.listFiles();
		if (files == null)
			return;
		java.util.Arrays.sort(files);
		for (File f : files)
		{
			if (f.getCanonicalFile().equals(zipFile))
				continue;
			if (f.isDirectory())
			{
				out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				out.closeEntry();
				add(out, f, prefix + f.getName() + "/", zipFile);
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + f.getName()));
			try (InputStream in = new FileInputStream(f))
			{
				in.transferTo(out);
			}
			out.closeEntry();
		}
	}

	/** Unpacks the zip into the folder and returns the files written; entries leading outside the folder are refused. */
	public static List<File> unzip(File zip, File toDir) throws IOException
	{
		List<File> list = new ArrayList<>();
		String base = toDir.getCanonicalPath() + File.separator;
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip)))
		{
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null)
			{
				File file = new File(toDir, entry.getName());
				if (!file.getCanonicalPath().startsWith(base))
					throw new IOException("压缩包条目不合法:" + entry.getName());
				if (entry.isDirectory())
				{
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				java.nio.file.Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				list.add(file);
			}
		}
		return list;
	}
}
