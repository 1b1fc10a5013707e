/*
 * Validates image bytes against format, size, resolution and colour rules. It throws an Exception
 * whose message names the first rule broken and returns normally when the image passes. The rules
 * run in a fixed order. For PNG only, it also decodes the image in full and then reads its
 * metadata through the available ImageIO readers.
 */
package com.telvimex.media.service.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.apache.sanselan.ImageInfo;
import org.apache.sanselan.Sanselan;
import org.apache.xmlgraphics.image.loader.ImageException;
import org.apache.xmlgraphics.image.loader.util.ImageUtil;
import org.telvimex.kernel.util.Bytes;
import org.telvimex.kernel.util.Files;

public class SanselanUtil 
{
	
	public static void checkImageInfo(String filePath) throws Exception
	{
		byte[] bytes = Files.read(filePath);
		checkImageInfo(bytes);
	}
	
	

	/**
	 * 检测图片信息
	 */
	public static void checkImageInfo(byte[] bytes) throws Exception
	{
		ImageInfo info = null;
		// Bytes that both Bytes.isPNG and Bytes.isJPG refuse are rejected before Sanselan parses
		// anything.
		if(!Bytes.isPNG(bytes) && !Bytes.isJPG(bytes))
		{
			throw new Exception("仅支持png、jpg格式的图片");
		}
		
		try
		{
			info = Sanselan.getImageInfo(bytes);
		}
		catch(Exception e)
		{
			throw new Exception("读取图片异常：" + e.getMessage());
		}
		
		//宽高大于1920的不用了
		if(info.getWidth() > 1920 || info.getHeight() > 1920)
		{
			throw new Exception("图片最大支持1920x1920像素的");
		}

		//验证dpi
		int widthDpi = info.getPhysicalWidthDpi();
		int heightDpi = info.getPhysicalHeightDpi();
		//没有dpi的也算上，-1表示没有dpi
		if(heightDpi >= 0 && (!checkDpi(widthDpi) || !checkDpi(heightDpi)))
		{
			throw new Exception("仅支持分辨率在72-600dpi之间的图片");
		}
		
		//不支持CMYK
		if("CMYK".equalsIgnoreCase(info.getColorTypeDescription()))
		{
			throw new Exception("不支持CMYK模式的图片");
		}
		
		// Both PNG steps rethrow with their own fixed message, so the underlying cause is not
		// attached.
		if("PNG".equalsIgnoreCase(info.getFormat().name))
		{
			try
			{
				Sanselan.getBufferedImage(bytes);
			}
			catch(Exception e)
			{
				throw new Exception("读取图片异常，请在ps中将图片另存为Web和设备使用格式");
			}
			
			try
			{
				checkPng(bytes);
			}
			catch(Exception e)
			{
				throw new Exception("读取图片异常，请在ps中处理");
			}
		}
	}
	
	/**
	 * dpi是在72-600之间的就是true
	 */
	private static boolean checkDpi(int dpi)
	{
		// The bounds are inclusive: 72 and 600 pass, while 71 and 601 fail.
		if(dpi > 600 || dpi < 72)
		{
			return false;
		}
		
		return true;
	}
	

	private static void checkPng(byte[] bytes) throws Exception 
	{
		// Any failure inside, including the ImageException below, is wrapped once more, and
		// checkImageInfo then replaces it with its own message.
		try (BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(bytes)))
		{
            try (ImageInputStream stream = ImageIO.createImageInputStream(in)) 
            {
                Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
                // Data for which ImageIO has no reader is treated as passing.
                if (!iter.hasNext()) 
                {
                    return;
                }
                IOException firstIOException = null;
                IIOMetadata iiometa = null;
                while (iter.hasNext()) 
                {
                    // Each reader starts from the mark. The finally resets the stream after a
                    // success too, because finally runs before the break.
                    stream.mark();
                    ImageReader reader = iter.next();
                    try 
                    {
                        // ignoreFlushing keeps the reader from flushing the marked bytes, so reset
                        // can return to them. The flags read forward-only while keeping metadata.
                        reader.setInput(ImageUtil.ignoreFlushing(stream), true, false);
                        iiometa = reader.getImageMetadata(0);
                    } 
                    catch (IOException ioe) 
                    {
                        if (firstIOException == null) 
                        {
                            // Only the first I/O failure is kept, and it is reported if no reader
                            // succeeds.
                            firstIOException = ioe;
                        }
                        continue;
                    } 
                    finally 
                    {
                        reader.dispose();
                        stream.reset();
                    }
                    // The first reader that returns metadata for image 0 ends the search.
                    break;
                }
                if (iiometa == null) 
                {
                    if (firstIOException == null) 
                    {
                        throw new ImageException("Could not extract image metadata");
                    } 
                    else 
                    {
                        throw new ImageException("I/O error while extracting image metadata"
                                + (firstIOException.getMessage() != null ? ": "
                                        + firstIOException.getMessage() : ""),
                                firstIOException);
                    }
                }
            }
        }
        catch(Exception e)
        {
        		throw new Exception("图片异常", e);
        }
			
	}
	
	
	
	public static void main(String[] args) throws Exception
	{
		// Prints Sanselan's info for two local samples, then runs the full check on one of them.
		File file1 = new File("D:\\hehe.jpg");
		File file2 = new File("D:\\CMYK3.png");
		
		System.out.println("------1-------");
		ImageInfo info1 = Sanselan.getImageInfo(file1);
		System.out.println(info1);
		System.out.println(info1.getColorTypeDescription());
		
		System.out.println("------2-------");
		ImageInfo info2 = Sanselan.getImageInfo(file2);
		System.out.println(info2);
		System.out.println(info2.getColorTypeDescription());
		
		checkImageInfo("D:\\CMYK3.png");
	}
}
