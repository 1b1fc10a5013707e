/*
 * Drives a CorelDRAW instance over COM through Jacob. start connects to a running instance or
 * creates a new one, then hides it. openDocument opens a file and wraps it as the current
 * Document, and the two create...ExportOptions methods build bitmap export settings. The component
 * is made lazily, so openDocument may start it, while quit releases it and clears the reference so
 * the next open starts it again. The last opened path and the export root set by setDestDir
 * together give each file its own output folder.
 */
package com.telvimex.media.service.cdr;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Strings;

/**
 * CDR程序启动
 * 
 */
public class Application
{
	/**
	 * COM ProgID used both to connect and to create in start.
	 */
	public final static String ID = "CorelDRAW.Application.14";
	private ActiveXComponent activeXcom;
	private Document document = null;

	private String filePath = null;
	private String destDir = null;

	/**
	 * 启动Cdr程序，不立即工作
	 */
	public void start()
	{
		// An existing component is reused. Otherwise a running instance is tried first, and a new
		// one is created only when that gives null. Visible is set to false on every call, even
		// when the component was already there.
		if (activeXcom == null)
			activeXcom = ActiveXComponent.connectToActiveInstance(ID);
		if (activeXcom == null)
			activeXcom = ActiveXComponent.createNewInstance(ID);
		
		activeXcom.setProperty("Visible",new Variant(false));
	}

	/**
	 * 打开文件
	 * 
	 * @param filePath
	 */
	public Document openDocument(String filePath)
	{
		// The path is stored before the COM call, so getFileName and getFileDestDir reflect it
		// even if opening fails.
		this.filePath = filePath;
		if (activeXcom == null)
			start();
		
		// OpenDocument is invoked as a method with the path and a Variant of 0. The returned
		// dispatch becomes the current document and replaces any earlier one.
		Dispatch dispatchDoc = Dispatch.invoke(activeXcom, "OpenDocument",Dispatch.Method, new Object[] { filePath,new Variant(0)}, new int[1]).toDispatch();
		document = new Document(this, dispatchDoc);
		return document;
	}

	/**
	 * 获取文档对象
	 * 
	 * @return
	 */
	public Document getDocument()
	{
		return document;
	}
	
	/**
	 * 创建导出JPG参数对象
	 * 
	 * @return
	 */
	public Dispatch createJpgExportOptions()
	{
		// Needs a live component, so start or openDocument must run first. It differs from the PNG
		// variant only in Transparent being false.
		Dispatch exportOptions = Dispatch.call(activeXcom.getObject(), "CreateStructExportOptions").getDispatch();
		Dispatch.put(exportOptions, "ResolutionX", 300); // 分辨率
		Dispatch.put(exportOptions, "ResolutionY", 300); // 分辨率
		Dispatch.put(exportOptions, "ImageType", CdrConstants.cdrRGBColorImage); // 位图模式
		Dispatch.put(exportOptions, "Transparent", false); // 是否透明
		Dispatch.put(exportOptions, "UseColorProfile", true); // 是否使用文件中的色彩配置文件信息
		Dispatch.put(exportOptions, "Dithered", false); // 抖动
		Dispatch.put(exportOptions, "MaintainLayers", false); // 保持图层
		Dispatch.put(exportOptions, "AntiAliasingType", CdrConstants.cdrNormalAntiAliasing); // 平滑处理类型
		Dispatch.put(exportOptions, "Compression", CdrConstants.cdrCompressionNone); // 压缩方式
		return exportOptions;		
	}
	
	/**
	 * 创建导出PNG参数对象
	 * 
	 * @return
	 */
	public Dispatch createPngExportOptions()
	{
		Dispatch exportOptions = Dispatch.call(activeXcom.getObject(), "CreateStructExportOptions").getDispatch();
		Dispatch.put(exportOptions, "ResolutionX", 300); // 分辨率
		Dispatch.put(exportOptions, "ResolutionY", 300); // 分辨率
		Dispatch.put(exportOptions, "ImageType", CdrConstants.cdrRGBColorImage); // 位图模式
		// The only setting that differs from the JPG options.
		Dispatch.put(exportOptions, "Transparent", true); // 是否透明
		Dispatch.put(exportOptions, "UseColorProfile", true); // 是否使用文件中的色彩配置文件信息
		Dispatch.put(exportOptions, "Dithered", false); // 抖动
		Dispatch.put(exportOptions, "MaintainLayers", false); // 保持图层
		Dispatch.put(exportOptions, "AntiAliasingType", CdrConstants.cdrNormalAntiAliasing); // 平滑处理类型
		Dispatch.put(exportOptions, "Compression", CdrConstants.cdrCompressionNone); // 压缩方式
		return exportOptions;
	}

	/**
	 * 退出CDR
	 * 
	 */
	public void quit()
	{
		// Quit is sent before the component is released. Clearing the field lets openDocument
		// start a fresh instance later.
		activeXcom.invoke("Quit", new Variant[] {});
		activeXcom.safeRelease();
		activeXcom = null;
	}
	
	/**
	 * 获取ActiveXComponent组件
	 * 
	 * @return
	 */
	public ActiveXComponent getActiveXcom()
	{
		return activeXcom;
	}
	
	/**
	 * 获取文件路径，带文件名的文件路径
	 * 
	 * @return
	 */
	public String getFilePath()
	{
		return filePath;
	}
	
	/**
	 * 获取文件名，不带后缀的文件名
	 * 
	 * @return
	 */
	public String getFileName()
	{
		String name = Files.getFileName(filePath);
		// Cuts at the last dot, so "a.b.cdr" gives "a.b". A name without a dot is returned whole.
		int ind = name.lastIndexOf(".");
		if (ind != -1)
			return name.substring(0,ind);
		
		return name;
	}
	
	/**
	 * 获取每个文件的导出目录，如果不存在创建出来
	 * 
	 * @return
	 */
	public String getFileDestDir()
	{
		// Built from the export root and the extension-less file name, so destDir and filePath
		// must both be set. The directory is created when missing, so a call may touch the file
		// system.
		String dir = Strings.addEndsWith(getDestDir(), "/") + Strings.addEndsWith(getFileName(), "/"); 
		if (!Files.exists(dir))
			Files.mkDirectory(dir);
		
		return dir;
	}
	
	/**
	 * 获取导出根目录
	 * 
	 * @return
	 */
	public String getDestDir()
	{
		return destDir;
	}

	/**
	 * 设置导出目录
	 * 
	 * @param destDir
	 */
	public void setDestDir(String destDir)
	{
		this.destDir = destDir;
	}
}
