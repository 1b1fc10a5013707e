/*
 * Describes one PDF job and gathers its results. The caller supplies the canvas, the page limit,
 * the editable flag and the output paths. The handler then fills in the status, error message,
 * image paths and finish time. The constructor chosen fixes progressType: 0 builds only the PDF,
 * and 1 also saves page images to pdfImgDir. mediaId is copied from the canvas, so a null canvas
 * fails at construction.
 */
package com.telvimex.media.service.handler;

import com.telvimex.media.dbo.MediaCanvas;

import java.util.ArrayList;
import java.util.List;

import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.util.Ids;

public class MediaHandlePdfModel
{
    //保存流水号
    private long handleId;
    //处理状态
    private int handleStatus;
    private String errorMsg;
    
    //模版id
    private long mediaId;
    //Modul模版
    private MediaCanvas canvas;
    //生成图片的路径列表
    private List<String> imgPathList = new ArrayList<String>();
    //合并后PDF的保存路径
    private String pdfSavePath;
    //合并后转换成图片的保存目录
    private String pdfImgDir;
    //处理过程标识 0：仅生成PDF 1：生成PDF并且保存成图片。
    private int progressType;
    //合并页面数量(生成PDF的最大页数) 默认-1
    private int megerPdfPage = -1;
    //是否可以编辑 true：可编辑模版 false：不可编辑模版
    private boolean isEditable;
    //生成好PDF文件的下载URL
    private String downloadUrl;
    //生成PDF的完成时间
    private long finishTime;
    
    @Override
    public String toString()
    {
        return Jsons.toString(this);
    }
    
    public MediaHandlePdfModel(MediaCanvas mediaCanvas,int megerPdfPage,boolean isEditable,String pdfSavePath)
    {
        this.handleId = Ids.longId();
        // progressType has no setter, so the choice made here is fixed for the job's lifetime.
        this.progressType = 0;
        this.canvas = mediaCanvas;
        this.pdfSavePath = pdfSavePath;
        this.megerPdfPage = megerPdfPage;
        this.isEditable = isEditable;
        // The copied mediaId is what the controller keys its map on and what it writes back as the
        // handleId.
        this.mediaId = mediaCanvas.getMediaId();
    }
    
    public MediaHandlePdfModel(MediaCanvas mediaCanvas,int megerPdfPage,boolean isEditable,String pdfSavePath,String pdfImgDir)
    {
        this.handleId = Ids.longId();
        this.canvas = mediaCanvas;
        this.pdfSavePath = pdfSavePath;
        this.pdfImgDir = pdfImgDir;
        this.progressType = 1;
        this.megerPdfPage = megerPdfPage;
        this.isEditable = isEditable;
        this.mediaId = mediaCanvas.getMediaId();
    }
    
    public int getHandleStatus()
    {
        return handleStatus;
    }
    public void setHandleStatus(int handleStatus)
    {
        this.handleStatus = handleStatus;
    }
    public String getErrorMsg()
    {
        return errorMsg;
    }
    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }
    public MediaCanvas getCanvas()
    {
        return canvas;
    }
    public void setCanvas(MediaCanvas canvas)
    {
        this.canvas = canvas;
    }
    public List<String> getImgPathList()
    {
        return imgPathList;
    }
    public void setImgPathList(List<String> imgPathList)
    {
        this.imgPathList = imgPathList;
    }
    public String getPdfSavePath()
    {
        return pdfSavePath;
    }
    public void setPdfSavePath(String pdfSavePath)
    {
        this.pdfSavePath = pdfSavePath;
    }
    public String getPdfImgDir()
    {
        return pdfImgDir;
    }
    public void setPdfImgDir(String pdfImgDir)
    {
        this.pdfImgDir = pdfImgDir;
    }
    public int getProgressType()
    {
        return progressType;
    }
    public int getMegerPdfPage()
    {
        return megerPdfPage;
    }
    public void setMegerPdfPage(int megerPdfPage)
    {
        this.megerPdfPage = megerPdfPage;
    }
    public boolean isEditable()
    {
        return isEditable;
    }
    public void setEditable(boolean isEditable)
    {
        this.isEditable = isEditable;
    }

    public long getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(long mediaId)
    {
        this.mediaId = mediaId;
    }

    public long getFinishTime()
    {
        return finishTime;
    }

    public long getHandleId()
    {
        return handleId;
    }

    public void setHandleId(long handleId)
    {
        this.handleId = handleId;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }
    
    /**
     * Stamps the current time in milliseconds; the controller purges a successful job 300 seconds
     * after this moment.
     */
    public void setFinishTime()
    {
        this.finishTime = System.currentTimeMillis();
    }
}
