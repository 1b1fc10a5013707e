/*
 * Holds one row of MEDIA_CANVAS, keyed by MEDIA_ID alone, carrying a media item's name, state
 * codes, several width and height groups with and without an Mm suffix, dpi, bleed and three time
 * strings. Each size is its own double over a decimal column and no method derives one from
 * another, so whoever changes the size must set every related field. Accessors copy values
 * straight through, the boolean IS_MODIFY uses the isModify and setModify bean pattern, and
 * toString renders through Jsons. MEDIA_ID has the same name and type as the leading key column of
 * MediaBg, MediaCoverMaterial and MediaMaterialParam.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("MediaCanvas")
@AnNew
@AnTable(
    table="MEDIA_CANVAS",
    key="MEDIA_ID",
    type="InnoDB"
)
public class MediaCanvas implements Serializable
{
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="MEDIA_ID", type="long", notNull=true)
    private long                              mediaId;

    /**
     * Required and capped at 32 characters; the setter does not trim or check length.
     */
    @AnTableField(column="MEDIA_NAME", type="string,32", notNull=true)
    private String                            mediaName;

    /**
     * An int over a byte column, 0 on a new object until set.
     */
    @AnTableField(column="STATUS", type="byte", notNull=true)
    private int                               status;

    /**
     * Declared long in both field and column, unlike the byte-sized codes around it.
     */
    @AnTableField(column="MEDIA_TYPE", type="long", notNull=true)
    private long                              mediaType;

    /**
     * A numeric flag over a byte column rather than a boolean, so the bean property is isEdit and
     * callers pass numbers.
     */
    @AnTableField(column="IS_EDIT", type="byte", notNull=true)
    private int                               isEdit;

    /**
     * Each width or height field is independent; e.g. setting width to 800 leaves widthMm,
     * fullWidth, fullWidthMm and baseWidthMm at their old values.
     */
    @AnTableField(column="BASE_WIDTH_MM", type="decimal,16,8", notNull=true)
    private double                            baseWidthMm;

    @AnTableField(column="BASE_HEIGHT_MM", type="decimal,16,8", notNull=true)
    private double                            baseHeightMm;

    /**
     * The fields without Mm in their names are not tied to the Mm fields or to dpi by any code
     * here.
     */
    @AnTableField(column="FULL_WIDTH", type="decimal,16,8", notNull=true)
    private double                            fullWidth;

    @AnTableField(column="FULL_HEIGHT", type="decimal,16,8", notNull=true)
    private double                            fullHeight;

    @AnTableField(column="FULL_WIDTH_MM", type="decimal,16,8", notNull=true)
    private double                            fullWidthMm;

    @AnTableField(column="FULL_HEIGHT_MM", type="decimal,16,8", notNull=true)
    private double                            fullHeightMm;

    @AnTableField(column="WIDTH", type="decimal,16,8", notNull=true)
    private double                            width;

    @AnTableField(column="HEIGHT", type="decimal,16,8", notNull=true)
    private double                            height;

    @AnTableField(column="WIDTH_MM", type="decimal,16,8", notNull=true)
    private double                            widthMm;

    @AnTableField(column="HEIGHT_MM", type="decimal,16,8", notNull=true)
    private double                            heightMm;

    /**
     * A plain int; nothing in this class recomputes any size field when it changes.
     */
    @AnTableField(column="DPI", type="int", notNull=true)
    private int                               dpi;

    /**
     * Stored separately from the full and plain sizes; no code here adds it to or subtracts it
     * from them.
     */
    @AnTableField(column="BLEED_SIZE", type="decimal,16,8", notNull=true)
    private double                            bleedSize;

    /**
     * An int over a byte column, 0 on a new object.
     */
    @AnTableField(column="CREATE_MODE", type="byte", notNull=true)
    private int                               createMode;

    /**
     * The only boolean column; its accessors are isModify and setModify, so JavaBeans-based tools
     * see a property named modify while the field and column keep the is prefix.
     */
    @AnTableField(column="IS_MODIFY", type="boolean", notNull=true)
    private boolean                           isModify;

    /**
     * Declared nullable, but a primitive long cannot hold null, so an unset value stays 0 in the
     * object.
     */
    @AnTableField(column="ODD_EVEN", type="long", notNull=false)
    private long                              oddEven;

    /**
     * Optional, up to 200 characters.
     */
    @AnTableField(column="MEDIA_URL", type="string,200", notNull=false)
    private String                            mediaUrl;

    /**
     * Times are 19-character text columns, not a date type, and this class does no parsing or
     * formatting; CREATE_TIME and UPDATE_TIME are required.
     */
    @AnTableField(column="CREATE_TIME", type="string,19,char", notNull=true)
    private String                            createTime;

    @AnTableField(column="UPDATE_TIME", type="string,19,char", notNull=true)
    private String                            updateTime;

    /**
     * Unlike the other two time columns this one is nullable, so it may stay null on a written
     * row.
     */
    @AnTableField(column="EDIT_TIME", type="string,19,char", notNull=false)
    private String                            editTime;

    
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
    public String getMediaName()
    {
        return this.mediaName;
    }
    public void setMediaName(String mediaName)
    {
        this.mediaName = mediaName;
    }
    public int getStatus()
    {
        return this.status;
    }
    public void setStatus(int status)
    {
        this.status = status;
    }
    public long getMediaType()
    {
        return this.mediaType;
    }
    public void setMediaType(long mediaType)
    {
        this.mediaType = mediaType;
    }
    public int getIsEdit()
    {
        return this.isEdit;
    }
    public void setIsEdit(int isEdit)
    {
        this.isEdit = isEdit;
    }
    public double getBaseWidthMm()
    {
        return this.baseWidthMm;
    }
    public void setBaseWidthMm(double baseWidthMm)
    {
        this.baseWidthMm = baseWidthMm;
    }
    public double getBaseHeightMm()
    {
        return this.baseHeightMm;
    }
    public void setBaseHeightMm(double baseHeightMm)
    {
        this.baseHeightMm = baseHeightMm;
    }
    public double getFullWidth()
    {
        return this.fullWidth;
    }
    public void setFullWidth(double fullWidth)
    {
        this.fullWidth = fullWidth;
    }
    public double getFullHeight()
    {
        return this.fullHeight;
    }
    public void setFullHeight(double fullHeight)
    {
        this.fullHeight = fullHeight;
    }
    public double getFullWidthMm()
    {
        return this.fullWidthMm;
    }
    public void setFullWidthMm(double fullWidthMm)
    {
        this.fullWidthMm = fullWidthMm;
    }
    public double getFullHeightMm()
    {
        return this.fullHeightMm;
    }
    public void setFullHeightMm(double fullHeightMm)
    {
        this.fullHeightMm = fullHeightMm;
    }
    public double getWidth()
    {
        return this.width;
    }
    public void setWidth(double width)
    {
        this.width = width;
    }
    public double getHeight()
    {
        return this.height;
    }
    public void setHeight(double height)
    {
        this.height = height;
    }
    public double getWidthMm()
    {
        return this.widthMm;
    }
    public void setWidthMm(double widthMm)
    {
        this.widthMm = widthMm;
    }
    public double getHeightMm()
    {
        return this.heightMm;
    }
    public void setHeightMm(double heightMm)
    {
        this.heightMm = heightMm;
    }
    public int getDpi()
    {
        return this.dpi;
    }
    public void setDpi(int dpi)
    {
        this.dpi = dpi;
    }
    public double getBleedSize()
    {
        return this.bleedSize;
    }
    public void setBleedSize(double bleedSize)
    {
        this.bleedSize = bleedSize;
    }
    public int getCreateMode()
    {
        return this.createMode;
    }
    public void setCreateMode(int createMode)
    {
        this.createMode = createMode;
    }
    public boolean isModify()
    {
        return this.isModify;
    }
    public void setModify(boolean isModify)
    {
        this.isModify = isModify;
    }
    public long getOddEven()
    {
        return this.oddEven;
    }
    public void setOddEven(long oddEven)
    {
        this.oddEven = oddEven;
    }
    public String getMediaUrl()
    {
        return this.mediaUrl;
    }
    public void setMediaUrl(String mediaUrl)
    {
        this.mediaUrl = mediaUrl;
    }
    public String getCreateTime()
    {
        return this.createTime;
    }
    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }
    public String getUpdateTime()
    {
        return this.updateTime;
    }
    public void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
    }
    public String getEditTime()
    {
        return this.editTime;
    }
    public void setEditTime(String editTime)
    {
        this.editTime = editTime;
    }
}
