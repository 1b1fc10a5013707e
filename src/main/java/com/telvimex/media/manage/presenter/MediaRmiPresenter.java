/*
 * Imports a media design sent as a Base64-encoded zip. The archive is written under the configured
 * svgDir and unpacked there. Each .svg inside is parsed by MediaCdrSvgModel into a canvas, one
 * background and its materials, all under one new media ID. The canvas of the last .svg parsed is
 * named after the media and stored with every background and material, and then the zip and the
 * unpacked folder are deleted. checkInside runs before anything is written, because the media name
 * decides both paths.
 */
package com.telvimex.media.manage.presenter;

import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaMaterial;
import com.telvimex.media.service.model.MediaCdrSvgModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.telvimex.kernel.Global;
import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Streams;
import org.telvimex.kernel.util.Strings;
import org.telvimex.kernel.util.Zips;
import org.telvimex.kernel.util.codes.Base64Decoder;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;

/**
 * 媒体-RMI接口的处理类
 */
@AnAlias("MediaRmiPresenter")
public class MediaRmiPresenter 
{
	/**
	 * 导入SVG
	 * 
	 * @param name	媒体名称
	 * @param bytes	字节数组的Base64编码串
	 * @throws Exception
	 */
	public static void doImportSvg(String name,String bytes) throws Exception
	{
		String svgDir = Global.getString("cdr", "svgDir");			//获取配置的路径
		File toDir = new File(svgDir);								//要上传到的-地址
		String filePath = svgDir + "/" + name + ".zip";				//要上传到的-地址
		
		// Both the zip path and the unpack folder must resolve inside svgDir. For example, with
		// svgDir /data/svg the name ../x gives /data/x.zip, and it is rejected.
		checkInside(toDir, new File(filePath));
		checkInside(toDir, new File(Strings.addEndsWith(svgDir, "/")+name));
		
		byte[] zipBytes = Base64Decoder.decode(bytes.getBytes());	//字节数组
		Files.write(filePath, zipBytes);							//写文件
		
		File zip = new File(filePath);								//zip文件
		List<File> fileList = Zips.unzip(zip, toDir);				//解压zip文件
		
		// Cleanup and each model's base path use svgDir/name as the unpacked folder.
		File dir = new File(Strings.addEndsWith(svgDir, "/")+name);	//解压后的目录为媒体名称
		
		long mediaId = Ids.longId();								//媒体ID
		
		MediaCanvas canvas = null;									//画布对象
		List<MediaBg> bgList = new ArrayList<MediaBg>();			//背景列表
		List<MediaMaterial> mList = new ArrayList<MediaMaterial>();	//素材列表
		
		
		//生成画布、背景、图元
		for (File file : fileList)
		{
			//非svg文件不处理
			if (!Strings.endsWith(file.getName(), ".svg"))
				continue;
			
			
			String fileName = file.getName();							//文件名
			
			// The background ID is the number between the last underscore and the last dot, so
			// page_3.svg gives 3. With no underscore the whole base name is parsed, and a
			// non-number throws NumberFormatException.
			int beginIndex = fileName.lastIndexOf("_") + 1;		
			int endIndex = fileName.lastIndexOf(".");
			int bid = Integer.parseInt(fileName.substring(beginIndex, endIndex));	//背景ID
			
			
			String svgCode = Streams.getStringUTF8(new FileInputStream(file));//读取文件字符串
			
			MediaCdrSvgModel cdrSvg = new MediaCdrSvgModel(dir.getCanonicalPath(), mediaId, bid, svgCode);//实例化模型
			cdrSvg.parse();	//生成画布、背景、图元数据
			
			// Each svg overwrites canvas, so only the last file's canvas is stored, while every
			// file adds a background sized to its own canvas.
			canvas = cdrSvg.getCanvas();
			
			MediaBg bg = cdrSvg.createMediaBg(canvas.getWidth(), canvas.getHeight());
			
			bgList.add(bg);
			mList.addAll(cdrSvg.getMaterialList());
		}
		
		// A null canvas means the archive held no .svg file, so the files are removed before the
		// import fails.
		if (canvas == null)
		{
			Files.deleteDirectory(dir);
			Files.deleteFile(filePath);
			throw new IOException("压缩包中没有svg文件");
		}
		
		canvas.setMediaName(name);//画布使用文件夹的名称
		
		//入库
		ORM.get(ZTable.class).insert(canvas);
		ORM.get(ZTable.class).insertBatch(bgList);
		ORM.get(ZTable.class).insertBatch(mList);
		
		//删除文件夹和zip文件
		Files.deleteDirectory(dir);
		Files.deleteFile(filePath);
	}
	
	/**
	 * 检查文件是否位于指定目录下
	 * 
	 * @param base	目录
	 * @param file	文件
	 * @throws IOException
	 */
	private static void checkInside(File base, File file) throws IOException
	{
		// Appending the separator stops a sibling folder such as /data/svg2 from passing the
		// prefix test against /data/svg.
		String basePath = Strings.addEndsWith(base.getCanonicalPath(), File.separator);
		if (!file.getCanonicalPath().startsWith(basePath))
			throw new IOException("媒体名称不合法");
	}
}
