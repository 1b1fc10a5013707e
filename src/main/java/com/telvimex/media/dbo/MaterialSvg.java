/*
 * Represents one row of MATERIAL_SVG, keyed by the single long column SVG_ID, as a serializable
 * bean whose field annotations give each column's name, type, width and not-null flag. It carries
 * TYPE_CODE and CAT_CODE columns with the same names and 16-character width as MaterialCat, though
 * no join between the two is declared here. Every accessor copies its value straight through, and
 * toString renders the object with Jsons.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("MaterialSvg")
@AnNew
@AnTable(
    table="MATERIAL_SVG",
    key="SVG_ID",
    type="InnoDB"
)
public class MaterialSvg implements Serializable
{
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="SVG_ID", type="long", notNull=true)
    private long                              svgId;

    /**
     * Status is an int over a byte column and starts at 0 on a new object; no check here limits it
     * to the byte range.
     */
    @AnTableField(column="SVG_STATUS", type="byte", notNull=true)
    private int                               svgStatus;

    /**
     * The largest column here at up to 50000 characters, and required; since toString passes the
     * whole object to Jsons, its output may carry this full text.
     */
    @AnTableField(column="SVG_CODE", type="string,50000", notNull=true)
    private String                            svgCode;

    /**
     * A plain int with no ordering logic in this class; it is 0 until set.
     */
    @AnTableField(column="SVG_SEQ", type="int", notNull=true)
    private int                               svgSeq;

    /**
     * Kept as an int over a byte column rather than a boolean, so callers pass numbers; because
     * the getter is getIsEdit, bean-based tools see a property named isEdit.
     */
    @AnTableField(column="IS_EDIT", type="byte", notNull=true)
    private int                               isEdit;

    /**
     * Same pattern as isEdit: a numeric flag over a byte column, 0 on a new object.
     */
    @AnTableField(column="IS_UPLOAD", type="byte", notNull=true)
    private int                               isUpload;

    @AnTableField(column="TYPE_CODE", type="string,16", notNull=true)
    private String                            typeCode;

    /**
     * Same column name and 16-character width as MaterialCat's key, so a value here can be matched
     * to a category row by value.
     */
    @AnTableField(column="CAT_CODE", type="string,16", notNull=true)
    private String                            catCode;

    /**
     * Optional, up to 200 characters, and may stay null when the row is written.
     */
    @AnTableField(column="SVG_THUMBNAIL", type="string,200", notNull=false)
    private String                            svgThumbnail;

    /**
     * One string of up to 128 characters; this class stores it whole and does not split or check
     * it.
     */
    @AnTableField(column="KEYWORDS", type="string,128", notNull=false)
    private String                            keywords;

    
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
    public long getSvgId()
    {
        return this.svgId;
    }
    public void setSvgId(long svgId)
    {
        this.svgId = svgId;
    }
    public int getSvgStatus()
    {
        return this.svgStatus;
    }
    public void setSvgStatus(int svgStatus)
    {
        this.svgStatus = svgStatus;
    }
    public String getSvgCode()
    {
        return this.svgCode;
    }
    public void setSvgCode(String svgCode)
    {
        this.svgCode = svgCode;
    }
    public int getSvgSeq()
    {
        return this.svgSeq;
    }
    public void setSvgSeq(int svgSeq)
    {
        this.svgSeq = svgSeq;
    }
    public int getIsEdit()
    {
        return this.isEdit;
    }
    public void setIsEdit(int isEdit)
    {
        this.isEdit = isEdit;
    }
    public int getIsUpload()
    {
        return this.isUpload;
    }
    public void setIsUpload(int isUpload)
    {
        this.isUpload = isUpload;
    }
    public String getTypeCode()
    {
        return this.typeCode;
    }
    public void setTypeCode(String typeCode)
    {
        this.typeCode = typeCode;
    }
    public String getCatCode()
    {
        return this.catCode;
    }
    public void setCatCode(String catCode)
    {
        this.catCode = catCode;
    }
    public String getSvgThumbnail()
    {
        return this.svgThumbnail;
    }
    public void setSvgThumbnail(String svgThumbnail)
    {
        this.svgThumbnail = svgThumbnail;
    }
    public String getKeywords()
    {
        return this.keywords;
    }
    public void setKeywords(String keywords)
    {
        this.keywords = keywords;
    }
}
