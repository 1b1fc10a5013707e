/*
 * Stand-in for the company framework's Files helpers, on java.io/java.nio. Writes and copies make
 * the parent folders and answer whether they succeeded.
 */
package org.telvimex.kernel.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;

public class Files
{
	public static boolean exists(String path)
	{
		return path != null && new File(path).exists();
	}

	public static boolean isDirectory(String path)
	{
		return path != null && new File(path).isDirectory();
	}

	/** Makes the folder and its parents; true when it exists afterwards. */
	public static boolean mkDirectory(String path)
	{
		File dir = new File(path);
		return dir.mkdirs() || dir.isDirectory();
	}

	/** The sorted names of the entries (files and folders) in the folder, or null when it is missing. */
	public static String[] getDirectoryList(String dir)
	{
		if (dir == null)
			return null;
		String[] names = new File(dir).list();
		if (names != null)
			java.util.Arrays.sort(names);
		return names;
	}

	public static byte[] read(String path) throws IOException
	{
		return java.nio.file.Files.readAllBytes(new File(path).toPath());
	}

	public static boolean write(String path, byte[] bytes)
	{
		try
		{
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			java.nio.file.Files.write(file.toPath(), bytes);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean writeUTF8(String path, String content)
	{
		return write(path, content.getBytes(StandardCharsets.UTF_8));
	}

	/** Copies the file, replacing the target. */
	public static boolean copyFile(String src, String dest)
	{
		try
		{
			File file = new File(dest);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			java.nio.file.Files.copy(new File(src).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Deletes the file; true when it is gone. */
	public static boolean deleteFile(String path)
	{
		File file = new File(path);
		return file.delete() || !file.exists();
	}

	/** Deletes the folder with everything in it; true when it is gone. */
	public static boolean deleteDirectory(String path)
	{
		return deleteDirectory(new File(path));
	}

	public static boolean deleteDirectory(File dir)
	{
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory() && !java.nio.file.Files.isSymbolicLink(f.toPath()))
					deleteDirectory(f);
				else
					f.delete();
			}
		}
		return dir.delete() || !dir.exists();
	}

	/** The file name after the last / or \. */
	public static String getFileName(String path)
	{
		if (path == null)
			return null;
		int at = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(at + 1);
	}

	/** The file name after the last /. */
	public static String getFileNameLinux(String path)
	{
		if (path == null)
			return null;
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The part before the last separator, "" when there is none. */
	public static String getFileDirPath(String path, String separator)
	{
		if (path == null)
			return null;
		int at = path.lastIndexOf(separator);
		return at == -1 ? "" : path.substring(0, at);
	}

	/** The extension of the file name without the dot, as written; "" when there is none. */
	public static String getFileExt(String path)
	{
		String name = getFileName(path);
		if (name == null)
			return "";
		int at = name.lastIndexOf('.');
		return at == -1 ? "" : name.substring(at + 1);
	}

	/** The extension with its leading dot, "" for an empty one. */
	public static String fixFileExt(String ext)
	{
		if (ext == null || ext.isEmpty())
			return "";
		return ext.startsWith(".") ? ext : "." + ext;
	}
}
