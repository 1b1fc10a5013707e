/*
 * Maps one CDR_ORDER_ATTA row through the ORM annotations, keyed by ATTA_ID alone. UPLOAD_TYPE
 * holds the progress codes listed on that field, and toString prints every field as JSON through
 * Jsons.
 */
package com.telvimex.media.service.cdr;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

/**
 * Row of CDR_ORDER_ATTA keyed by ATTA_ID: an order attachment held by the ERP, downloaded by
 * its id and imported by CdrBatchImportTimer.
 */
@AnAlias("CdrOrderAtta")
@AnNew
@AnTable(
    table="CDR_ORDER_ATTA",
    key="ATTA_ID",
    type="InnoDB"
)
public class CdrOrderAtta implements Serializable
{
    /**
     * Fixed serialVersionUID, so the runtime does not derive one from the field layout.
     */
    private static final long serialVersionUID = 1L;

    
    //********************************************************************************
    // 定义数据库表字段
    //********************************************************************************
    @AnTableField(column="ATTA_ID", type="long", notNull=true)
    private long                              attaId;

    /**
     * File extension, such as "cdr".
     */
    @AnTableField(column="FILE_TYPE", type="string,16", notNull=false)
    private String                            fileType;

    /**
     * Module the attachment belongs to, such as "DesginFile".
     */
    @AnTableField(column="ATTA_MODUL", type="string,50", notNull=false)
    private String                            attaModul;

    /**
     * Size as text with its unit, such as "25.3 MiB".
     */
    @AnTableField(column="FILE_SIZE", type="string,32", notNull=true)
    private String                            fileSize;

    /**
     * 0 pending, 7 download failed, 8 import failed, 9 imported.
     */
    @AnTableField(column="UPLOAD_TYPE", type="int", notNull=true)
    private int                               uploadType;

    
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
    public long getAttaId()
    {
        // ATTA_ID is the only key column, so this value alone identifies the row.
        return this.attaId;
    }
    public void setAttaId(long attaId)
    {
        this.attaId = attaId;
    }
    public String getFileType()
    {
        // FILE_TYPE is nullable, so this can return null for a stored row; comparing with the
        // constant first, as in "cdr".equals(getFileType()), avoids a NullPointerException.
        return this.fileType;
    }
    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }
    public String getAttaModul()
    {
        // ATTA_MODUL is nullable as well, and matches must use the stored text exactly.
        return this.attaModul;
    }
    public void setAttaModul(String attaModul)
    {
        this.attaModul = attaModul;
    }
    public String getFileSize()
    {
        // The size is text with its unit, so ordering or summing sizes needs parsing first: as
        // strings, "9.5 MiB" sorts after "25.3 MiB".
        return this.fileSize;
    }
    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }
    public int getUploadType()
    {
        // UPLOAD_TYPE is a plain int; nothing in this class restricts it to the listed codes.
        return this.uploadType;
    }
    public void setUploadType(int uploadType)
    {
        this.uploadType = uploadType;
    }
}
