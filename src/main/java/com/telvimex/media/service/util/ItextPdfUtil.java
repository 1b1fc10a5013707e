/*
 * Concatenates PDFs into dest with PdfCopy, copying every page of each input in list order. Each
 * reader is freed and closed after its pages are copied, and the output is closed in finally even
 * when an input fails.
 */
package com.telvimex.media.service.util;

import java.io.FileOutputStream;
import java.util.List;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

/**
 * PDF工具类(OpenPDF)
 */
public class ItextPdfUtil
{
	/** 按顺序合并PDF的所有页面到dest */
	public static void mergePdf(List<String> pdfs, String dest) throws Exception
	{
		Document document = new Document();
		PdfCopy copy = new PdfCopy(document, new FileOutputStream(dest));
		try
		{
			document.open();
			for (String pdf : pdfs)
			{
				PdfReader reader = new PdfReader(pdf);
				// PDF page numbers start at 1, so the loop runs through getNumberOfPages
				// inclusive.
				for (int i = 1; i <= reader.getNumberOfPages(); i++)
				{
					copy.addPage(copy.getImportedPage(reader, i));
				}
				copy.freeReader(reader);
				reader.close();
			}
		}
		finally
		{
			document.close();
		}
	}
}
