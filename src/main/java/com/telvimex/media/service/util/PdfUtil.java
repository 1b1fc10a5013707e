/*
 * Renders PDF pages to image files with ICEpdf and ImageIO, then returns or collects the paths
 * written. Both converters open one Document and render each page in order at scale 1 with no
 * rotation. Each page is encoded as PNG, and the Document is disposed in a finally block. Failures
 * are logged, not thrown: the list-returning form gives null, and the list-filling form keeps
 * whatever it had added.
 */
package com.telvimex.media.service.util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.icepdf.core.pobjects.Document;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Strings;
import org.telvimex.kernel.util.Validates;
import org.telvimex.kernel.util.codes.Base64;

public class PdfUtil 
{
	private static final Log log = LogFactory.getLog(PdfUtil.class);
	
	public static List<String> pdfToImage(String pdfPath, String savePath, String suffix)
	{
		// 9999 acts as the page limit, so documents up to that length convert in full.
		return pdfToImage(pdfPath, savePath, suffix, 9999);
	}
	
	public static List<String> pdfToImage(String pdfPath, String savePath, String suffix, int page) 
	{
        Document document = new Document();
        try 
        {
            document.setFile(pdfPath);
            float scale = 1.0f; //缩放比例
            float rotation = 0f;//旋转角度
            int pageTotal = document.getNumberOfPages(); //PDF的总页数
            if(pageTotal == 0)
            	return null;
            
            List<String> urlList = new ArrayList<String>();
            long id = Ids.longId();
            for (int n = 0; n < pageTotal; n++) 
            {
            	// One id per call keeps this call's files apart. savePath is joined without a
            	// separator, so it must already end with one: "out/" with id 42 gives
            	// "out/42-0.png".
            	String localPath = savePath + id + "-" + n + "." + suffix; //文件存放磁盘物理路径
            	BufferedImage image = (BufferedImage) document.getPageImage(n, 1, 2, rotation, scale);
                File outFile = new File(localPath);
                // The encoding is PNG whatever suffix says; suffix only shapes the file name.
                ImageIO.write(image, "png", outFile);  //写入文件
                image.flush();
                
                urlList.add(localPath);
                
                // The limit is checked after writing, so page 3 writes pages 0–2, and a page of 1
                // or less still writes page 0.
                if(n >= (page -1))
                {
                	break;
                }
            }

            return urlList;
        }
        catch(Exception e)
        {
        	 log.error("pdf生成图片异常", e);
        	 return null;
        }
        finally
        {
            document.dispose();
        }
    }
	
	
	/**
	 * PDF生成图片
	 */
	public static void pdfToImage(String pdfPath, String rootDir, String midPath, String fileName, List<String> imgList, List<String> urlList)
	{
		Document document = new Document();
		try
		{
			// Bad arguments are rejected before any work, and the Document created above is still
			// disposed by finally.
			if (imgList == null || urlList == null || Validates.isEmpty(fileName))
			{
				log.error("pdf生成缩略图，参数错误");
				return;
			}
			
			//去掉首尾的/
			midPath = Strings.removeStartsWith(midPath, "/");
			midPath = Strings.removeEndsWith(midPath, "/");
			
			//创建目录
			String savePath = Strings.addEndsWith(rootDir, "/") + midPath; //存放文件的目录
			// For example, rootDir "/data" with midPath "/a/b/" gives "/data/a/b"; the stripped
			// midPath also feeds the Base64 URL segment.
			if (!Files.isDirectory(savePath))
				Files.mkDirectory(savePath);
			
            document.setFile(pdfPath);
            float scale = 1.0f; //缩放比例
            float rotation = 0f;//旋转角度
            int pageTotal = document.getNumberOfPages(); //PDF的总页数
            if(pageTotal == 0)
            	return;
            
            String suffix = Files.getFileExt(fileName);
            // A fileName with no dot makes lastIndexOf return -1, so substring throws and the
            // catch only logs it.
            String name = fileName.substring(0, fileName.lastIndexOf("."));
            for (int n = 0; n < pageTotal; n++) 
            {
            		String tempName = name + "-" + n + "." + suffix;

            		String localPath = savePath + "/" + tempName;       //文件存放磁盘物理路径
                String thumbUrl = "/service/upl/" + Base64.encodeFileUrlUTF8(midPath) + "/" + tempName; //缩略图URL
                
	            	BufferedImage image = (BufferedImage) document.getPageImage(n, 1, 2, rotation, scale);
	                File outFile = new File(localPath);
	                ImageIO.write(image, "png", outFile);  //写入文件
	                image.flush();
	                
	                imgList.add(localPath);
	                // Both lists grow together, so index i in each refers to page i.
	                urlList.add(thumbUrl);
            }
		}
		catch(Exception e)
		{
			 log.error("pdf生成图片异常", e);
		}
		finally
		{
			document.dispose();
		}
	}
	

	
	public static void main(String[] args)
	{	
		pdfToImage("D:\\_demo\\images\\cmyk_5.pdf", "D:\\_demo\\images\\", "jpg");
	}
}
