/*
 * Carries one save request through the save queue. It holds the canvas content, either as JSON or
 * as a MediaModel, together with the mediaId and a parameter JSON. It also holds two flags, which
 * the three-argument constructors set to true, and a status and error message that processing
 * updates. handleStatus is volatile, so a status written on a pool thread is seen by threads that
 * poll it through the controller. The controller fills defaultIsEdit from the database row before
 * it marks that row, and toString serializes the object through Jsons.
 */
package com.telvimex.media.service.handler;

import com.telvimex.media.service.model.MediaModel;

import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.util.Ids;

/**
 * 编辑保存对象
 *
 */
public class MediaHandleModel
{
    /**
     * Every instance gets a fresh id when it is built, so the controller only assigns one if
     * setHandleId was called with 0 or less.
     */
    private long handleId = Ids.longId();  //操作标识 
    private String mediaModuleJson;//模版JSON 
    private MediaModel module; // 编辑模块
    private long mediaId; //模版id
    private String paramJson; //参数JSON
    /**
     * These two flags are package-private, not private, so other classes in this package can read
     * them directly.
     */
    boolean isCreateMediaImage;//是否生成文件
    boolean isDoImgCallback;//通知图片生成系统完成
    //处理状态
    private volatile int handleStatus;
    private String errorMsg;
    //保存前记录的原isEdit属性值
    private int defaultIsEdit;

    @Override
    public String toString()
    {
        return Jsons.toString(this);
    }
    
    /**
     * Leaves both flags false and mediaId 0, unlike every other constructor.
     */
    public MediaHandleModel()
    {
        
    }
    
    /**
     * Each constructor sets either module or mediaModuleJson and leaves the other null; this one
     * and the next default both flags to true.
     */
    public MediaHandleModel(MediaModel module,long mediaId, String param)
    {
        this.module = module;
        this.mediaId = mediaId;
        this.paramJson = param;
        this.isCreateMediaImage = true;
        this.isDoImgCallback = true;
    }
    
    public MediaHandleModel(String mediaModuleJson,long mediaId, String param)
    {
        this.mediaModuleJson = mediaModuleJson;
        this.mediaId = mediaId;
        this.paramJson = param;
        this.isCreateMediaImage = true;
        this.isDoImgCallback = true;
    }
    
    public MediaHandleModel(String mediaModuleJson,long mediaId, String param,boolean isCreateMediaImage,boolean isDoImgCallback)
    {
        this.mediaModuleJson = mediaModuleJson;
        this.mediaId = mediaId;
        this.paramJson = param;
        this.isCreateMediaImage = isCreateMediaImage;
        this.isDoImgCallback = isDoImgCallback;
    }
    
    public MediaHandleModel(MediaModel module,long mediaId, String param,boolean isCreateMediaImage,boolean isDoImgCallback)
    {
        this.module = module;
        this.mediaId = mediaId;
        this.paramJson = param;
        this.isCreateMediaImage = isCreateMediaImage;
        this.isDoImgCallback = isDoImgCallback;
    }
    
    public MediaModel getModule()
    {
        return module;
    }

    public String getMediaModuleJson()
    {
        return mediaModuleJson;
    }

    public void setMediaModuleJson(String mediaModuleJson)
    {
        this.mediaModuleJson = mediaModuleJson;
    }

    public void setModule(MediaModel module)
    {
        this.module = module;
    }

    public long getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(long mediaId)
    {
        this.mediaId = mediaId;
    }

    public String getParamJson()
    {
        return paramJson;
    }

    public void setParamJson(String paramJson)
    {
        this.paramJson = paramJson;
    }

    public boolean isCreateMediaImage()
    {
        return isCreateMediaImage;
    }

    public void setCreateMediaImage(boolean isCreateMediaImage)
    {
        this.isCreateMediaImage = isCreateMediaImage;
    }

    public boolean isDoImgCallback()
    {
        return isDoImgCallback;
    }

    public void setDoImgCallback(boolean isDoImgCallback)
    {
        this.isDoImgCallback = isDoImgCallback;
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

    public long getHandleId()
    {
        return handleId;
    }

    public void setHandleId(long handleId)
    {
        this.handleId = handleId;
    }

    public int getDefaultIsEdit()
    {
        return defaultIsEdit;
    }

    public void setDefaultIsEdit(int defaultIsEdit)
    {
        this.defaultIsEdit = defaultIsEdit;
    }
    
    
}
