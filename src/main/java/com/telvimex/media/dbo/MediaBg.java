/*
 * Maps one row of MEDIA_BG, whose key is the pair MEDIA_ID and BID, so one media id can own
 * several rows that differ only in BID. The fields mirror the columns one to one through getter
 * and setter pairs with no checks or derived values, and toString delegates to Jsons.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("MediaBg")
@AnNew
@AnTable(
    table="MEDIA_BG",
    key="MEDIA_ID,BID",
    type="InnoDB"
)
public class MediaBg implements Serializable
{
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="MEDIA_ID", type="long", notNull=true)
    private long                              mediaId;

    /**
     * Second key column; with MEDIA_ID it must be unique, e.g. (7, 1) and (7, 2) coexist while a
     * second (7, 1) collides.
     */
    @AnTableField(column="BID", type="int", notNull=true)
    private int                               bid;

    /**
     * The column is declared nullable, but this primitive long cannot carry null, so the object
     * cannot express a missing value and starts at 0; MediaCanvas has an ODD_EVEN column of the
     * same type.
     */
    @AnTableField(column="ODD_EVEN", type="long", notNull=false)
    private long                              oddEven;

    /**
     * Optional, up to 200 characters; MediaImageUse keys on a FILE_ID column only 32 characters
     * wide.
     */
    @AnTableField(column="FILE_ID", type="string,200", notNull=false)
    private String                            fileId;

    /**
     * Required and up to 50000 characters, while the file and URL fields around it may be null, so
     * a row can hold only its key and this text.
     */
    @AnTableField(column="SOURCE", type="string,50000", notNull=true)
    private String                            source;

    /**
     * Both URL fields are optional and capped at 200 characters; nothing here derives one from the
     * other.
     */
    @AnTableField(column="BG_URL", type="string,200", notNull=false)
    private String                            bgUrl;

    @AnTableField(column="BG_MIN_URL", type="string,200", notNull=false)
    private String                            bgMinUrl;

    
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
    public long getOddEven()
    {
        return this.oddEven;
    }
    public void setOddEven(long oddEven)
    {
        this.oddEven = oddEven;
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
    public String getBgUrl()
    {
        return this.bgUrl;
    }
    public void setBgUrl(String bgUrl)
    {
        this.bgUrl = bgUrl;
    }
    public String getBgMinUrl()
    {
        return this.bgMinUrl;
    }
    public void setBgMinUrl(String bgMinUrl)
    {
        this.bgMinUrl = bgMinUrl;
    }
}
