/*
 * Maps one row of MEDIA_IMAGE_USE, keyed by a 32-character FILE_ID and holding a URL, an int NUM
 * and an operate-time string, all required. The class keeps no logic of its own: setters assign,
 * getters return and toString delegates to Jsons, so any change to NUM is made by the caller
 * through setNum.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("MediaImageUse")
@AnNew
@AnTable(
    table="MEDIA_IMAGE_USE",
    key="FILE_ID",
    type="InnoDB"
)
public class MediaImageUse implements Serializable
{
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="FILE_ID", type="string,32", notNull=true)
    private String                            fileId;

    /**
     * Required and capped at 200 characters; not part of the key, so two file ids may share one
     * URL.
     */
    @AnTableField(column="URL", type="string,200", notNull=true)
    private String                            url;

    /**
     * A plain int starting at 0 on a new object; no method here changes it other than setNum.
     */
    @AnTableField(column="NUM", type="int", notNull=true)
    private int                               num;

    /**
     * Declared string,19 without the char marker used by the time columns of MediaCanvas; held as
     * text and not parsed here.
     */
    @AnTableField(column="OPERATE_TIME", type="string,19", notNull=true)
    private String                            operateTime;

    
    //********************************************************************************
    // 重载方法
    //********************************************************************************
    @Override
    public String toString()
    {
        return Jsons.toString(this);
    }

    
    //********************************************************************************
    // setter getter方法
    //********************************************************************************
    public String getFileId()
    {
        return this.fileId;
    }
    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }
    public String getUrl()
    {
        return this.url;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }
    public int getNum()
    {
        return this.num;
    }
    public void setNum(int num)
    {
        this.num = num;
    }
    public String getOperateTime()
    {
        return this.operateTime;
    }
    public void setOperateTime(String operateTime)
    {
        this.operateTime = operateTime;
    }
}
