/*
 * Maps one row of MEDIA_COVER_MATERIAL, keyed by MEDIA_ID, BID and MID together, so under one
 * media id and BID several rows can sit apart by MID. Besides the three key fields it holds only a
 * required SOURCE text of up to 50000 characters; accessors pass values through unchanged and
 * toString uses Jsons.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("MediaCoverMaterial")
@AnNew
@AnTable(
    table="MEDIA_COVER_MATERIAL",
    key="MEDIA_ID,BID,MID",
    type="InnoDB"
)
public class MediaCoverMaterial implements Serializable
{
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="MEDIA_ID", type="long", notNull=true)
    private long                              mediaId;

    /**
     * Same column name and type as the second key column of MediaBg, so MEDIA_ID plus BID here can
     * be matched to a MediaBg row by value, though no join is declared.
     */
    @AnTableField(column="BID", type="int", notNull=true)
    private int                               bid;

    /**
     * Third key column; a primitive int, so a new object has 0 here until set, and the full key
     * must still be unique with that value.
     */
    @AnTableField(column="MID", type="int", notNull=true)
    private int                               mid;

    /**
     * Required text of up to 50000 characters; it is the only non-key data this row holds.
     */
    @AnTableField(column="SOURCE", type="string,50000", notNull=true)
    private String                            source;

    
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
    public long getMediaId()
    {
        return this.mediaId;
    }
    public void setMediaId(long mediaId)
    {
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
    public String getSource()
    {
        return this.source;
    }
    public void setSource(String source)
    {
        this.source = source;
    }
}
