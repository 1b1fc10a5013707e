/*
 * Turns a canvas into PDF pages and then, if needed, into images. getPdfList picks the output page
 * size in millimetres, renders the canvas backgrounds and materials to SVG through
 * MediaDao.toSvgList, and writes each SVG as a PDF in today's temp directory. pdfToImage takes
 * that list of PDF paths and converts each one to an image file through GraphicsMagickUtil. In
 * both methods, num limits how many entries are processed, and a value of zero or below processes
 * them all.
 */
package com.telvimex.media.service.dao;

import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaCoverMaterial;
import com.telvimex.media.dbo.MediaMaterialParamEx;
import com.telvimex.media.service.model.MediaBgModel;
import com.telvimex.media.service.util.GraphicsMagickUtil;
import com.telvimex.media.service.util.SvgUtil;

import java.util.ArrayList;
import java.util.List;

import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Strings;

public class PdfDao
{
    
    /**
     * 获取一条记录对应的pdf列表
     * @param canvas
     * @param isEditable
     * @param bgList
     * @param materials
     * @param coverMaterials
     */
    public static List<String> getPdfList(MediaCanvas canvas,int num,  boolean isEditable, List<MediaBg> bgList, List<MediaMaterialParamEx> materials, List<MediaCoverMaterial> coverMaterials, String ResultType) throws Exception
    {
        long mediaId = canvas.getMediaId();
        String curDate = DateTimes.getDateTime8String();
        List<String> pdfList = new ArrayList<>();
        
        double resultWidthMm = 0;
        double resultHeightMm = 0;
        // For the "PDF" result type, the full size is used when it is nonzero and the plain size
        // otherwise. Other result types always use the plain width and height.
        if ("PDF".equals(ResultType))
        {
            resultWidthMm = (canvas.getFullWidthMm() != 0) ? canvas.getFullWidthMm() : canvas.getWidthMm();
            resultHeightMm = (canvas.getFullHeightMm() != 0) ? canvas.getFullHeightMm() : canvas.getHeightMm();
        }else
        {
            resultWidthMm = canvas.getWidthMm();
            resultHeightMm = canvas.getHeightMm();
        }
        
        double baseWidthMm = canvas.getBaseWidthMm();
        double baseHeightMm = canvas.getBaseHeightMm();
        String url_pre = MediaPathDao.MEDIA_URL_PRE;
        // SVG layout is computed at the base size, while the PDF page takes the result size chosen
        // above.
        List<MediaBgModel> svgList = MediaDao.toSvgList(mediaId, baseWidthMm, baseHeightMm, url_pre, isEditable, bgList, materials, coverMaterials,ResultType);
        
        for(int i=0;i<svgList.size();i++)
        {
            // num works as a cap. For example, with num = 2 and five SVG pages only two PDFs are
            // written, and with num = 0 all five are written.
            if(num > 0 && i >= num)
                break;
            
            // Each PDF gets a new id inside the dated temp directory, which getTempLocalPre
            // creates if it is missing.
            String pdfPath = MediaPathDao.getTempLocalPre(curDate) + Ids.longId13() + ".pdf";
            MediaBgModel bg = svgList.get(i);
            String svgCode = bg.getSvgCode();
            // Pages whose oddEven is 1 are written with width and height swapped, giving them the
            // opposite orientation.
            if(bg.getOddEven() == 1)
            {
                SvgUtil.svg2Pdf(svgCode,pdfPath,resultHeightMm,resultWidthMm);
            }else
            {
                SvgUtil.svg2Pdf(svgCode,pdfPath,resultWidthMm,resultHeightMm);
            }
            pdfList.add(pdfPath);
        }
        
        return pdfList;
    }
    
    /**
     * 将pdf转图片
     * @param pdfList
     * @param num
     * @return
     */
    public static List<String> pdfToImage(List<String> pdfList,String prePath,String suffix,int width,int height,int num) throws Exception
    {
        List<String> imageList = new ArrayList<>();
        for(int i=0;i<pdfList.size();i++)
        {
            if(num > 0 && i >= num)
                break;
            
            String pdfPath = pdfList.get(i);
            // The image name is a new long id with the requested suffix. Output paths keep the
            // input order, and the same num cap applies as in getPdfList.
            String destPath = Strings.addEndsWith(prePath, "/") + Ids.longId() + "." + suffix;
            GraphicsMagickUtil.pdfToPic(pdfPath, destPath, width, height, "100");
            imageList.add(destPath);
        }
        
        return imageList;
    }
}
