/*
 * Holds one row of the MATERIAL_CAT table as a serializable bean. The class annotations name the
 * table, its single key column CAT_CODE and the InnoDB engine, and each field annotation binds a
 * field to a column with a declared type, width and not-null flag. Values pass through the getter
 * and setter pairs unchanged and unchecked, and toString hands the whole object to Jsons.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("MaterialCat")
@AnNew
@AnTable(
    table="MATERIAL_CAT",
    key="CAT_CODE",
    type="InnoDB"
)
public class MaterialCat implements Serializable
{
    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting streams written before
     * compatible field changes; changing the number makes those streams unreadable.
     */
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="CAT_CODE", type="string,16", notNull=true)
    private String                            catCode;

    /**
     * Not part of the key, so many categories may share one type code; the column is not-null, yet
     * a new object leaves this null until setTypeCode is called.
     */
    @AnTableField(column="TYPE_CODE", type="string,16", notNull=true)
    private String                            typeCode;

    @AnTableField(column="CAT_NAME", type="string,20", notNull=true)
    private String                            catName;

    /**
     * Held as an int over a column declared byte, so values are expected to stay within a byte's
     * range; a new object starts at 0.
     */
    @AnTableField(column="CAT_STATUS", type="byte", notNull=true)
    private int                               catStatus;

    /**
     * The only nullable column in this table, so it alone may be left null when a row is written.
     */
    @AnTableField(column="CAT_LABEL", type="string,500", notNull=false)
    private String                            catLabel;

    /**
     * A plain int with no ordering logic here; it stays 0 until set.
     */
    @AnTableField(column="CAT_SEQ", type="int", notNull=true)
    private int                               catSeq;

    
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
    public String getCatCode()
    {
        return this.catCode;
    }
    public void setCatCode(String catCode)
    {
        this.catCode = catCode;
    }
    public String getTypeCode()
    {
        return this.typeCode;
    }
    public void setTypeCode(String typeCode)
    {
        this.typeCode = typeCode;
    }
    public String getCatName()
    {
        return this.catName;
    }
    public void setCatName(String catName)
    {
        this.catName = catName;
    }
    public int getCatStatus()
    {
        return this.catStatus;
    }
    public void setCatStatus(int catStatus)
    {
        this.catStatus = catStatus;
    }
    public String getCatLabel()
    {
        return this.catLabel;
    }
    public void setCatLabel(String catLabel)
    {
        this.catLabel = catLabel;
    }
    public int getCatSeq()
    {
        return this.catSeq;
    }
    public void setCatSeq(int catSeq)
    {
        this.catSeq = catSeq;
    }
}
