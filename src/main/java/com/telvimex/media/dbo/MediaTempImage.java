/*
 * Maps one MEDIA_TEMP_IMAGE row through the ORM annotations, keyed by ID alone, while MEDIA_ID and
 * FILE_ID tie the upload to a media item and a stored file. Getters and setters are the only way
 * in, and toString prints every field as JSON via Jsons.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

/**
 * Row of MEDIA_TEMP_IMAGE keyed by ID: a record of a file uploaded while editing a canvas.
 */
@AnAlias("MediaTempImage")
@AnNew
@AnTable(
    table="MEDIA_TEMP_IMAGE",
    key="ID",
    type="InnoDB"
)
public class MediaTempImage implements Serializable
{
    /**
     * Fixed serialVersionUID, as in the other row classes, so the runtime does not compute one
     * from the field layout.
     */
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="ID", type="long", notNull=true)
    private long                              id;

    /**
     * MEDIA_ID has the same column name and type as the first key column of MediaMaterial, so the
     * uploads for one media item can be selected by that value.
     */
    @AnTableField(column="MEDIA_ID", type="long", notNull=true)
    private long                              mediaId;

    /**
     * Unlike MediaMaterial's FILE_ID, this column is declared not null, so each record names a
     * file.
     */
    @AnTableField(column="FILE_ID", type="string,200", notNull=true)
    private String                            fileId;

    /**
     * Taken from the request as an int, 1 when not given.
     */
    @AnTableField(column="TYPE", type="int", notNull=true)
    private int                               type;

    /**
     * yyyy-MM-dd HH:mm:ss, fixed-width like the MediaCanvas times.
     */
    @AnTableField(column="CREATE_TIME", type="string,19,char", notNull=true)
    private String                            createTime;

    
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
    public long getId()
    {
        return this.id;
    }
    public void setId(long id)
    {
        // ID is the whole key, so this value alone decides which row is read or written.
        this.id = id;
    }
    public long getMediaId()
    {
        return this.mediaId;
    }
    public void setMediaId(long mediaId)
    {
        this.mediaId = mediaId;
    }
    public String getFileId()
    {
        return this.fileId;
    }
    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }
    public int getType()
    {
        return this.type;
    }
    public void setType(int type)
    {
        this.type = type;
    }
    public String getCreateTime()
    {
        return this.createTime;
    }
    public void setCreateTime(String createTime)
    {
        // The column is a fixed 19-character char field: 10 characters for the date part, 1 space
        // and 8 for the time.
        this.createTime = createTime;
    }
}
