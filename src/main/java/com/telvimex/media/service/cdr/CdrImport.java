/*
 * Imports CorelDRAW files into the media tables. start sets up COM on the current thread and
 * launches the Application. execute then opens one file and rejects it unless doc.isSimpleCard()
 * holds. An accepted file is parsed and stored as one canvas, one background per key of the shape
 * map, and one material per supported shape. Bitmap shapes are first read from the per-file export
 * folder and uploaded, and the upload's file id goes on the material. The call order is start, any
 * number of execute, then stop, all on one thread. execute reports failure by logging and
 * returning false rather than throwing.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.ComThread;
import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaMaterial;
import com.telvimex.media.service.dao.MediaPathDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.uploadlarge.dbo.UpllFile;

/**
 * 导入Cdr用
 */
public class CdrImport
{
	private static final Log log = LogFactory.getLog(CdrImport.class);
	
	/**
	 * Created by the first start and cleared by stop; execute and reStart need it set.
	 */
	private Application app;
	private String cdrDestDir;
	/**
	 * Canvas id of the latest import. It is set once the canvas is built, so a later failure
	 * leaves the new id here although nothing was inserted.
	 */
	private long mediaId;
	
	/**
	 * 构造函数，设置导出目录
	 */
	public CdrImport(String destDir)
	{
		this.cdrDestDir = destDir;
	}
	
	/**
	 * 启动CDR
	 */
	public void start()
	{
		// COM is initialised as a single-threaded apartment on the calling thread. start, execute
		// and stop therefore belong on that same thread.
		ComThread.InitSTA();
		if (app == null)
			app = new Application();
		
		app.setDestDir(cdrDestDir);
		app.start();
	}
	
	/**
	 * 重新启动应用程序
	 */
	public void reStart()
	{
		// Needs a prior start, since app is used without a null check.
		ComThread.Release();
		ComThread.InitSTA();
		app.getActiveXcom().safeRelease();
		app.start();
	}
	
	/**
	 * 关闭CDR应用程序
	 */
	public void stop()
	{
		// Clearing app makes a later start build a new Application. COM is released last, after
		// Quit has been sent.
		app.quit();
		app = null;
		ComThread.Release();
	}

	/**
	 * 执行程序
	 * 
	 * @param filePath
	 */
	public boolean execute(String filePath)
	{
		Document doc = null;

		// 打开文档异常，不导入
		try
		{
			// Any failure here, including a missing app, returns false with doc still null. The
			// cleanup in the finally block below is therefore not reached.
			doc = app.openDocument(filePath);
		}
		catch (Exception e)
		{
			log.info("Cdr文件["+filePath+"]打开文档异常");
			return false;
		}
		
		// 解析数据异常，不导入
		try
		{
			// The size check runs before parse, so a rejected file is never parsed. Its return of
			// false still passes through the finally cleanup.
			if (!doc.isSimpleCard()) 
			{
				log.info("Cdr文件["+filePath+"]尺寸异常");
				return false;
			}
			
			doc.parse();
			importCdr(doc);
			log.info("Cdr文件["+filePath+"]导入成功");
		}
		catch (Exception e)
		{
			log.info("Cdr文件["+filePath+"]导入异常");
			return false;
		}
		finally
		{
			// Runs on every path after a successful open, including the early returns of false.
			// Its own exceptions are swallowed, so cleanup cannot change the result.
			if (doc != null)
			{
				try
				{
					doc.revert();
					doc.close();
					doc.getDispatch().safeRelease();
				}
				catch (Exception e)
				{
				}
			}
		}

		return true;
	}

	/**
	 * 导入Cdr解析后的数据
	 * 
	 * @param doc
	 * @throws Exception
	 */
	private void importCdr(Document doc) throws Exception
	{
		MediaCanvas canvas = createMediaCanvas(doc);
		mediaId = canvas.getMediaId();

		List<MediaBg> bgList = new ArrayList<MediaBg>();
		List<MediaMaterial> materialList = new ArrayList<MediaMaterial>();

		// Each map key becomes a background id (bid), and that key's shapes become the
		// background's materials.
		Map<Integer,List<Shape>> map = doc.getShapeMap();
		for (Integer key : map.keySet())
		{
			MediaBg bg = createMediaBg(canvas.getMediaId(),key,canvas.getWidth(),canvas.getHeight());
			bgList.add(bg);

			// index counts only kept shapes, so material ids on a page run from 0 without gaps.
			// For example, shapes text, group, bitmap give mids 0 and 1, with the group skipped.
			int index = 0;
			for (Shape shape : map.get(key))
			{
				int type = shape.getType();
				// Stored type codes are 1 for text, 0 for bitmap, and 3 for rectangle, ellipse and
				// curve; -1 marks a shape to skip.
				int mediaType = 3;
				String source = null;
				String fileId = null;
				switch(type)
				{
				case CdrConstants.cdrTextShape:
					source = shape.toTextSvg();
					mediaType = 1;
					break;
				case CdrConstants.cdrBitmapShape:
					// The upload runs before toBitmapSvg and replaces the shape's name with the
					// uploaded file's URL. An upload failure aborts the import of the whole file.
					fileId = uploadImage(shape);
					source = shape.toBitmapSvg();
					mediaType = 0;
					break;
				case CdrConstants.cdrRectangleShape:
					source = shape.toRectangleSvg();
					mediaType = 3;
					break;
				case CdrConstants.cdrEllipseShape:
					source = shape.toEllipseSvg();
					mediaType = 3;
					break;
				case CdrConstants.cdrCurveShape:
					source = shape.toCurveSvg();
					mediaType = 3;
					break;
				default:
					mediaType = -1;
					break;
				}
				
				if (mediaType == -1)
					continue;
				
				MediaMaterial m = createMediaMaterial(canvas.getMediaId(),bg.getBid(),index,mediaType,source,fileId);
				materialList.add(m);
				index ++;
			}

		}
		
		// Rows are written only after every shape has converted, so a failure in the loop writes
		// none of this file's rows.
		ORM.get(ZTable.class).insert(canvas);
		ORM.get(ZTable.class).insertBatch(bgList);
		ORM.get(ZTable.class).insertBatch(materialList);
	}

	/**
	 * 上传图片
	 * 
	 * @param shape
	 */
	private String uploadImage(Shape shape) throws Exception
	{
		// The bitmap is read from the per-file export directory, e.g. "/out/card/" plus the shape
		// name. A failure is passed on, so the file's import fails as a failed export does.
		String imagePath = shape.getApplication().getFileDestDir() + shape.getName();
		try
		{
			byte[] bytes = Files.read(imagePath);
			String curDate = DateTimes.getDateTime8String();
			String jpgFile = MediaPathDao.getDesignMaterialLocalPre(curDate) + Ids.longId() + "_" + shape.getName();//同日其他文件的同名图片不覆盖
			UpllFile file = MediaPathDao.createUpllFile(bytes, jpgFile);
			shape.setName(file.getFileUrl());
			return file.getFileId();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * 创建画布对象
	 * 
	 * @param doc
	 * @return
	 */
	private MediaCanvas createMediaCanvas(Document doc)
	{
		// A fresh id on each call. This local hides the field of the same name, which importCdr
		// sets from the returned canvas.
		long mediaId = Ids.longId();
		String time = DateTimes.getDateTimeString();
		MediaCanvas canvas = new MediaCanvas();
		canvas.setMediaId(mediaId);
		canvas.setMediaName("未命名");
		canvas.setStatus(0);
		canvas.setIsEdit(0);
		canvas.setMediaUrl(null);
		canvas.setDpi(300);
		canvas.setBleedSize(2.0);
		canvas.setCreateMode(0);
		canvas.setModify(true);
		canvas.setCreateTime(time);
		canvas.setUpdateTime(time);

		// Only the size comes from the document; every other value above is a fixed default.
		canvas.setWidth(doc.getPageWidth());
		canvas.setHeight(doc.getPageHeight());
		canvas.setWidthMm(doc.getPageWidthMm());
		canvas.setHeightMm(doc.getPageHeightMm());
		canvas.setOddEven(0L);
		return canvas;
	}
	
	/**
	 * 创建背景
	 * 
	 * @param mediaId
	 * @param bid
	 * @return
	 */
	private MediaBg createMediaBg(long mediaId,int bid,double width,double height)
	{
		MediaBg bg = new MediaBg();
		bg.setMediaId(mediaId);
		bg.setBid(bid);
		bg.setOddEven(0L);
		bg.setFileId(null);
		bg.setBgUrl(null);
		bg.setBgMinUrl(null);
		// A white rectangle filling the canvas. The size is concatenated as a double, so a width
		// of 1086.6 gives width="1086.6".
		bg.setSource("<svg width=\""+width+"\" height=\""+height+"\" preserveAspectRatio=\"none\" >"
					+"<rect x=\"0\" y=\"0\" width=\"100%\" height=\"100%\" fill=\"#ffffff\"></rect></svg>");
		return bg;
	}
	
	/**
	 * 创建素材
	 * 
	 * @param mediaId
	 * @param bid
	 * @param mid
	 * @param type
	 * @param source
	 * @param fileId
	 * @return
	 */
	private MediaMaterial createMediaMaterial(long mediaId,int bid,int mid,int type,String source,String fileId)
	{
		MediaMaterial m = new MediaMaterial();
		m.setMediaId(mediaId);
		m.setBid(bid);
		m.setMid(mid);
		// Position equals mid, the shape's index among the kept shapes of its page.
		m.setPos(mid);
		m.setType(type);
		m.setStatus(0);
		m.setFileId(fileId);
		m.setSource(source);
		return m;
	}

	public long getMediaId()
	{
		return mediaId;
	}

	public void setMediaId(long mediaId)
	{
		this.mediaId = mediaId;
	}
}
