/*
 * Maps one row of MEDIA_MATERIAL_PARAM, keyed by MEDIA_ID, BID, MID and PARAM_KEY, so the position
 * named by the first three columns can hold several parameters as long as their keys differ.
 * Besides the key it stores a type code and a name. MediaMaterialParamEx reads PARAM_KEY and
 * PARAM_NAME from this table through a left join on the first three key columns.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("MediaMaterialParam")
@AnNew
@AnTable(
    table="MEDIA_MATERIAL_PARAM",
    key="MEDIA_ID,BID,MID,PARAM_KEY",
    type="InnoDB"
)
public class MediaMaterialParam implements Serializable
{
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="MEDIA_ID", type="long", notNull=true)
    private long                              mediaId;

    /**
     * BID and MID share names and types with the key columns of MediaCoverMaterial, so rows can be
     * matched by value, though no join to that table is declared.
     */
    @AnTableField(column="BID", type="int", notNull=true)
    private int                               bid;

    @AnTableField(column="MID", type="int", notNull=true)
    private int                               mid;

    /**
     * An int over a byte column; not part of the key and not read by MediaMaterialParamEx, which
     * takes only PARAM_KEY and PARAM_NAME.
     */
    @AnTableField(column="PARAM_TYPE", type="byte", notNull=true)
    private int                               paramType;

    /**
     * Last key column, required and up to 50 characters; e.g. rows (1, 2, 3, "a") and (1, 2, 3,
     * "b") coexist, but a second (1, 2, 3, "a") collides.
     */
    @AnTableField(column="PARAM_KEY", type="string,50", notNull=true)
    private String                            paramKey;

    /**
     * Required and up to 50 characters; not part of the key, so names may repeat under one
     * position.
     */
    @AnTableField(column="PARAM_NAME", type="string,50", notNull=true)
    private String                            paramName;

    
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
    public int getParamType()
    {
        return this.paramType;
    }
    public void setParamType(int paramType)
    {
        this.paramType = paramType;
    }
    public String getParamKey()
    {
        return this.paramKey;
    }
    public void setParamKey(String paramKey)
    {
        this.paramKey = paramKey;
    }
    public String getParamName()
    {
        return this.paramName;
    }
    public void setParamName(String paramName)
    {
        this.paramName = paramName;
    }
}
