/*
 * Maps one row of MEDIA_FONT, keyed by FONT_NAME rather than FONT_INDEX, so the name must be
 * unique per row while the index is only a stored number. The other fields hold a file name, a
 * status code, an SVG text field and an optional path. Accessors copy values through and toString
 * uses Jsons.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("MediaFont")
@AnNew
@AnTable(
    table="MEDIA_FONT",
    key="FONT_NAME",
    type="InnoDB"
)
public class MediaFont implements Serializable
{
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="FONT_INDEX", type="int", notNull=true)
    private int                               fontIndex;

    /**
     * The key: two rows with the same name collide whatever their fontIndex; it is capped at 100
     * characters.
     */
    @AnTableField(column="FONT_NAME", type="string,100", notNull=true)
    private String                            fontName;

    /**
     * Required and up to 100 characters; not part of the key, so two fonts may name the same file.
     */
    @AnTableField(column="FILE_NAME", type="string,100", notNull=true)
    private String                            fileName;

    /**
     * An int over a byte column, 0 on a new object until set.
     */
    @AnTableField(column="FONT_STATUS", type="byte", notNull=true)
    private int                               fontStatus;

    /**
     * Required text of up to 256 characters, stored as given.
     */
    @AnTableField(column="FONT_SVG", type="string,256", notNull=true)
    private String                            fontSvg;

    /**
     * The only optional column here, so it alone may stay null on a written row.
     */
    @AnTableField(column="FONT_PATH", type="string,128", notNull=false)
    private String                            fontPath;

    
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
    public int getFontIndex()
    {
        return this.fontIndex;
    }
    public void setFontIndex(int fontIndex)
    {
        this.fontIndex = fontIndex;
    }
    public String getFontName()
    {
        return this.fontName;
    }
    public void setFontName(String fontName)
    {
        this.fontName = fontName;
    }
    public String getFileName()
    {
        return this.fileName;
    }
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    public int getFontStatus()
    {
        return this.fontStatus;
    }
    public void setFontStatus(int fontStatus)
    {
        this.fontStatus = fontStatus;
    }
    public String getFontSvg()
    {
        return this.fontSvg;
    }
    public void setFontSvg(String fontSvg)
    {
        this.fontSvg = fontSvg;
    }
    public String getFontPath()
    {
        return this.fontPath;
    }
    public void setFontPath(String fontPath)
    {
        this.fontPath = fontPath;
    }
}
