/*
 * Runs one PDF job on a pool thread. It sets status 1, renders the canvas into PDF parts through
 * PdfDao, and merges them into pdfSavePath. For progressType 1 with an image directory it also
 * renders page images as png at the canvas size. Success sets status 2 and the finish time that
 * the controller's retention check uses, and any exception sets status 3 with a message. The
 * finally block restores the in-memory isEdit and resets the row to 0 unless it is 1, clearing the
 * mark 3 that the controller set.
 */
package com.telvimex.media.service.handler;

import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.service.dao.PdfDao;
import com.telvimex.media.service.util.ItextPdfUtil;

import java.util.List;

import org.telvimex.kernel.control.Handler;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.Maths;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Updater;

/**
 * PDF处理器
 * 
 */
public class MediaCanvasToPdfHandler implements Handler<MediaHandlePdfModel>
{
    private Log log = LogFactory.getLog(MediaCanvasToPdfHandler.class);
    
    @Override
    public void process(MediaHandlePdfModel module)
    {
        long mediaId = module.getMediaId();
        long startTime = System.currentTimeMillis();
        
        //编辑模块
        MediaCanvas media = module.getCanvas();
        
        //记录原编辑状态，处理结束后恢复
        int oldIsEdit = media.getIsEdit();
        
        try
        {
            log.info("PDF处理器处理["+mediaId+"]处理中");
            module.setHandleStatus(1);
            //********生成模版 合并PDF 并且保存合并的PDF
            media.setIsEdit(3);
            List<String> pdfList = PdfDao.getPdfList(media, module.getMegerPdfPage(), module.isEditable(), null, null, null, "PDF");
            // Merges the rendered parts, in list order, into the one file at pdfSavePath.
            ItextPdfUtil.mergePdf(pdfList, module.getPdfSavePath());
            
            //********(可选)生成图片资源  如果设置了(可选)保存分页成图片的目录 则会保存每页PDF的图片
            if(module.getProgressType() == 1 && Validates.isNotEmptyBlank(module.getPdfImgDir()))
            {
                // Renders the canvas a second time, with "IMAGE" in place of "PDF", and turns the
                // resulting pages into png files in imgDir.
                pdfList = PdfDao.getPdfList(media, module.getMegerPdfPage(), module.isEditable(), null, null, null, "IMAGE");
                String imgDir = module.getPdfImgDir();
                List<String> imageList = PdfDao.pdfToImage(pdfList, imgDir, "png", (int)media.getWidth(), (int)media.getHeight(), 1);
                module.setImgPathList(imageList);
            }
          
            module.setHandleStatus(2);
            // The finish time is stamped only on success; a failed job keeps 0.
            module.setFinishTime();
            
            long finishTime = module.getFinishTime();
            // Reports the elapsed milliseconds divided by 1000, that is, in seconds.
            log.info("PDF处理器处理["+mediaId+"]完成, 共耗时[%s]秒", Maths.division(finishTime - startTime, 1000L, 3));
                        
        }catch(Exception e)
        {
            module.setHandleStatus(3);
            module.setErrorMsg("处理["+mediaId+"]异常："+e.getMessage());
            log.error("PDF处理器处理["+mediaId+"]异常：",e);
        }finally
        {
            media.setIsEdit(oldIsEdit);
            Updater updater = new Updater();
            updater.addMust("mediaId",mediaId);
            updater.addMustNotEqual("isEdit",1);
            // Runs on success and on failure, so a row is never left with the mark 3 by this
            // handler unless the update itself fails, which is only logged.
            updater.addField("isEdit",0);
            try
            {
                ZTable zTable = ORM.get(ZTable.class);
                zTable.update(MediaCanvas.class, updater);
            } catch (Exception e)
            {
                log.error("PDF处理器标记处理完成异常",e);
            }
        }
    }
 
}
