/*
 * Maps one MEDIA_MATERIAL row to a Java object through the ORM annotations, with each annotated
 * field bound to the column it names. The ORM and callers reach the row only through the plain
 * getters and setters. toString renders every field as JSON through Jsons.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

/**
 * Row of MEDIA_MATERIAL keyed by MEDIA_ID, BID and MID together: one material on one page of a
 * canvas. MediaMaterialParamEx extends it with the params joined from MEDIA_MATERIAL_PARAM.
 */
@AnAlias("MediaMaterial")
@AnNew
@AnTable(
    table="MEDIA_MATERIAL",
    key="MEDIA_ID,BID,MID",
    type="InnoDB"
)
public class MediaMaterial implements Serializable
{
    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class layout,
     * so adding a field does not by itself break reading older serialized copies.
     */
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="MEDIA_ID", type="long", notNull=true)
    private long                              mediaId;

    /**
     * BID and MID join MEDIA_ID in the composite key, so a material is identified by all three
     * together; two objects with equal values in all three address the same row.
     */
    @AnTableField(column="BID", type="int", notNull=true)
    private int                               bid;

    @AnTableField(column="MID", type="int", notNull=true)
    private int                               mid;

    /**
     * POS is outside the key, so changing it updates the stored value without changing which row
     * this object addresses.
     */
    @AnTableField(column="POS", type="int", notNull=true)
    private int                               pos;

    /**
     * 0 image, 1 text, 2 and 3 other kinds, as the callers fill it.
     */
    @AnTableField(column="TYPE", type="byte", notNull=true)
    private int                               type;

    /**
     * 1 marks a material deleted in the editor; such materials are dropped before saving.
     */
    @AnTableField(column="STATUS", type="byte", notNull=true)
    private int                               status;

    /**
     * Uploaded file behind an image material, null for the others.
     */
    @AnTableField(column="FILE_ID", type="string,200", notNull=false)
    private String                            fileId;

    /**
     * SOURCE is declared not null with room for 50000 characters, while FILE_ID above may be null.
     */
    @AnTableField(column="SOURCE", type="string,50000", notNull=true)
    private String                            source;

    
    //********************************************************************************
    // 重载方法
    //********************************************************************************
    @Override
    public String toString()
    {
        // Jsons serializes the whole object, so the output includes SOURCE in full, which can run
        // to 50000 characters.
        return Jsons.toString(this);
    }

    
    //********************************************************************************
    // setter getter方法
    //********************************************************************************
    public long getMediaId()
    {
        return this.mediaId;
    }
    public void setMediaId(long mediaId)
    {
        // Setting the media id, like setting BID or MID, changes which row this object addresses,
        // because the three form the key.
        this.mediaId = mediaId;
    }
    public int getBid()
    {
        return this.bid;
    }
    public void setBid(int bid)
    {
        this.bid = bid;
    }
    public int getMid()
    {
        return this.mid;
    }
    public void setMid(int mid)
    {
        this.mid = mid;
    }
    public int getPos()
    {
        return this.pos;
    }
    public void setPos(int pos)
    {
        this.pos = pos;
    }
    public int getType()
    {
        return this.type;
    }
    public void setType(int type)
    {
        this.type = type;
    }
    public int getStatus()
    {
        return this.status;
    }
    public void setStatus(int status)
    {
        this.status = status;
    }
    public String getFileId()
    {
        return this.fileId;
    }
    public void setFileId(String fileId)
    {
        this.fileId = fileId;
    }
    public String getSource()
    {
        return this.source;
    }
    public void setSource(String source)
    {
        this.source = source;
    }
}
