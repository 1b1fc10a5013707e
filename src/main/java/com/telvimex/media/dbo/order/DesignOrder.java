package com.telvimex.media.dbo.order;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

/**
 * Row of DESIGN_ORDER keyed by DESIGN_ID: the order a design belongs to. Its status decides
 * whether the design and card pages stay editable.
 */
@AnAlias("DesignOrder")
@AnNew
@AnTable(
    table="DESIGN_ORDER",
    key="DESIGN_ID",
    type="InnoDB"
)
public class DesignOrder implements Serializable
{
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="DESIGN_ID", type="long", notNull=true)
    private long                              designId;

    /**
     * Order stage, such as 50 or 55 (finalized); higher stages are read-only.
     */
    @AnTableField(column="STATUS", type="int", notNull=true)
    private int                               status;

    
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
    public long getDesignId()
    {
        return this.designId;
    }
    public void setDesignId(long designId)
    {
        this.designId = designId;
    }
    public int getStatus()
    {
        return this.status;
    }
    public void setStatus(int status)
    {
        this.status = status;
    }
}
