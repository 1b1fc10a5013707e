/*
 * Holds one media parameter row. The annotations bind each field to a column of MEDIA_PARAM, whose
 * key is the pair of category and key columns. Otherwise the class is plain mutable state, with a
 * getter and setter per field and a JSON toString. Nothing here validates values: column lengths
 * and not-null flags appear only in the annotations, so callers must keep to them.
 */
package com.telvimex.media.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

/**
 * 媒体参数
 */
@AnAlias({"MediaParam"})
@AnNew
@AnTable(table = "MEDIA_PARAM", key = "PARAM_CAT,PARAM_KEY", type = "InnoDB")
public class MediaParam implements Serializable {
    // Pinned to 1 so Java serialization does not derive a UID from the class shape. Keep it unless
    // serialized copies should be rejected after a field change.
    private static final long serialVersionUID = 1L;

    @AnTableField(column = "PARAM_INDEX", type = "int", notNull = true)
    private int paramIndex;

    // First half of the composite table key. Together with paramKey it identifies one row, so the
    // same key text may recur under different categories.
    @AnTableField(column = "PARAM_CAT", type = "long", notNull = true)
    private long paramCat;

    // The column is declared as byte while the field is an int, so only values in the byte range
    // fit the column.
    @AnTableField(column = "PARAM_TYPE", type = "byte", notNull = true)
    private int paramType;

    // Second half of the composite key, limited to 50 characters by its column declaration.
    @AnTableField(column = "PARAM_KEY", type = "string,50", notNull = true)
    private String paramKey;

    @AnTableField(column = "PARAM_NAME", type = "string,50", notNull = true)
    private String paramName;

    // Optional and limited to 512 characters. The text is stored as given, and this class does not
    // parse it according to paramType.
    @AnTableField(column = "PARAM_VALUE", type = "string,512", notNull = false)
    private String paramValue;

    @AnTableField(column = "PARAM_DESC", type = "string,200", notNull = false)
    private String paramDesc;

    @Override
    public String toString() {
        // Delegates to the kernel JSON helper instead of joining fields by hand.
        return Jsons.toString(this);
    }

    public int getParamIndex() {
        return paramIndex;
    }

    public void setParamIndex(int paramIndex) {
        this.paramIndex = paramIndex;
    }

    public long getParamCat() {
        return paramCat;
    }

    public void setParamCat(long paramCat) {
        this.paramCat = paramCat;
    }

    public int getParamType() {
        return paramType;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public String getParamDesc() {
        return paramDesc;
    }

    public void setParamDesc(String paramDesc) {
        this.paramDesc = paramDesc;
    }
}
