/*
 * Writes and reads QR codes with ZXing. Both makeQrcode variants get an RGB image from encode,
 * which uses UTF-8 text, level H and a one-module margin. The logo variant then paints a white pad
 * and the scaled logo in the centre. write saves the result in the format named by the file
 * extension.
 */
package com.telvimex.media.service.util.qrcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/**
 * 二维码工具类(ZXing)
 */
public class QrcodeUtil
{
	/** 生成二维码图片dir+name，图片格式由name的扩展名决定 */
	public static void makeQrcode(String text, int width, int height, String dir, String name) throws Exception
	{
		write(encode(text, width, height), dir, name);
	}
	
	/** 生成中间带logo的二维码图片dir+name，logo边长为二维码的1/5 */
	public static void makeQrcode(String text, int width, int height, String logoPath, String dir, String name) throws Exception
	{
		BufferedImage image = encode(text, width, height);
		BufferedImage logo = ImageIO.read(new File(logoPath));
		
		// For 300x300: size 60, x = y = 120 and pad 3, so a 66-pixel white square starts at 117
		// and the logo covers 120 to 179.
		int size = Math.min(width, height) / 5;
		int x = (width - size) / 2;
		int y = (height - size) / 2;
		int pad = size / 20;
		
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(x - pad, y - pad, size + pad * 2, size + pad * 2);
		// The logo is squeezed to size by size, whatever its proportions.
		g.drawImage(logo.getScaledInstance(size, size, Image.SCALE_SMOOTH), x, y, null);
		g.dispose();
		
		write(image, dir, name);
	}
	
	/** 识别二维码图片，返回文本，识别不了时返回null */
	public static String parseQrcode(String path) throws Exception
	{
		BufferedImage image = ImageIO.read(new File(path));
		// ImageIO.read gives null for a format it cannot read, so that case returns null instead
		// of failing later.
		if (image == null)
			return null;
		
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER makes the reader search more thoroughly at the cost of speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
		try
		{
			return new MultiFormatReader().decode(bitmap, hints).getText();
		}
		catch (ReaderException e)
		{
			// ReaderException covers a code not found as well as checksum and format errors, and
			// all of them map to null.
			return null;
		}
	}
	
	/** 生成二维码图像，纠错级别H，以便中间放logo后仍可识别 */
	private static BufferedImage encode(String text, int width, int height) throws Exception
	{
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// A margin of 1 leaves a one-module quiet zone instead of ZXing's larger default.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		
		// 转成RGB图像，logo才能保留颜色
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.drawImage(MatrixToImageWriter.toBufferedImage(matrix), 0, 0, null);
		g.dispose();
		return image;
	}
	
	private static void write(BufferedImage image, String dir, String name) throws Exception
	{
		// "qr.png" gives "png"; a name with no dot yields the whole name as the format.
		String ext = name.substring(name.lastIndexOf('.') + 1);
		// File(dir, name) inserts the separator, so dir needs no trailing slash.
		ImageIO.write(image, ext, new File(dir, name));
	}
}
