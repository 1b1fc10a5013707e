/*
 * Describes a read view that left-joins MEDIA_MATERIAL to MEDIA_MATERIAL_PARAM on MEDIA_ID, BID
 * and MID, inheriting the fields of MediaMaterial and adding the parameter's key and name. With a
 * left join, a material with no parameters still yields one row whose paramKey and paramName are
 * null, and one with three parameters yields three rows that repeat the material fields.
 */
package com.telvimex.media.dbo;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnView;
import org.telvimex.orm.annotation.AnViewField;
import org.telvimex.orm.annotation.AnViewJoin;
import org.telvimex.orm.annotation.AnViewJoinValue;

@AnAlias("MediaMaterialParamEx")
@AnNew
@AnView("MEDIA_MATERIAL,MEDIA_MATERIAL_PARAM")
@AnViewJoin(
	{@AnViewJoinValue(type="LEFT", lTable="MEDIA_MATERIAL", lColumn="MEDIA_ID", rTable="MEDIA_MATERIAL_PARAM", rColumn="MEDIA_ID"),
	@AnViewJoinValue(type="LEFT", lTable="MEDIA_MATERIAL", lColumn="BID", rTable="MEDIA_MATERIAL_PARAM", rColumn="BID"),
	@AnViewJoinValue(type="LEFT", lTable="MEDIA_MATERIAL", lColumn="MID", rTable="MEDIA_MATERIAL_PARAM", rColumn="MID")}
)
public class MediaMaterialParamEx extends MediaMaterial
{
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnViewField(table="MEDIA_MATERIAL_PARAM", column="PARAM_KEY")
    private String                            paramKey;

    // Read from the joined table, so it is null for rows with no matching parameter.
    @AnViewField(table="MEDIA_MATERIAL_PARAM", column="PARAM_NAME")
    private String                            paramName;

    
    //********************************************************************************
    // 重载方法
    //********************************************************************************
    @Override
    public String toString()
    {
        // Overrides the inherited toString so that the added parameter fields go through Jsons
        // with the rest of the object.
        return Jsons.toString(this);
    }

    
    //********************************************************************************
    // setter getter方法
    //********************************************************************************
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
