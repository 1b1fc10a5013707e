/*
 * Carries one image record bound to DZMP_IMAGE_STORAGE by a single ID key. The record holds an
 * image link, optional user card and company id columns, a sort value, a state, and add/update
 * audit fields. The object is plain mutable state: each column has a field with a getter and
 * setter, and toString renders it through the kernel JSON helper. No value is checked here, so the
 * column limits in the annotations are the rules a caller must keep.
 */
package com.telvimex.media.dbo.dzmp;

import java.io.Serializable;
import java.sql.Timestamp;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

/**
 * 图片存储
 */
@AnAlias({"DzmpImageStorage"})
@AnNew
@AnTable(table = "DZMP_IMAGE_STORAGE", key = "ID", type = "InnoDB")
public class DzmpImageStorage implements Serializable {
    // Fixed at 1 so Java serialization does not compute a UID from the class shape, which would
    // change with any field edit and reject older serialized copies.
    private static final long serialVersionUID = 1L;

    // Sole table key. Nothing in this class assigns it, so a new instance carries 0 until a caller
    // sets it.
    @AnTableField(column = "ID", type = "long", notNull = true)
    private long id;

    @AnTableField(column = "TYPE", type = "int", notNull = true)
    private int type;

    // Declared nullable, yet a primitive long cannot hold null. An instance built in code reads 0
    // here until set, and the same holds for companyId and sort.
    @AnTableField(column = "USER_CARD_ID", type = "long", notNull = false)
    private long userCardId;

    @AnTableField(column = "COMPANY_ID", type = "long", notNull = false)
    private long companyId;

    // Limited to 300 characters by its column declaration, and the setter does not check the
    // length.
    @AnTableField(column = "IMG_URL", type = "string,300", notNull = false)
    private String imgUrl;

    @AnTableField(column = "SORT", type = "int", notNull = false)
    private int sort;

    // Required column. As a primitive it defaults to 0, so an object never passed to setState
    // still carries 0 rather than an empty value.
    @AnTableField(column = "STATE", type = "int", notNull = true)
    private int state;

    // Add operator code and add time are both required, while the update pair below is nullable. A
    // new record therefore needs only this first pair filled.
    @AnTableField(column = "ADD_OPERATOR_CODE", type = "string,100", notNull = true)
    private String addOperatorCode;

    @AnTableField(column = "ADD_TIME", type = "datetime", notNull = true)
    private Timestamp addTime;

    @AnTableField(column = "UPDATE_OPERATOR_CODE", type = "string,100", notNull = false)
    private String updateOperatorCode;

    @AnTableField(column = "UPDATE_TIME", type = "datetime", notNull = false)
    private Timestamp updateTime;


    @Override
    public String toString() {
        // Delegates to the kernel JSON helper rather than listing fields by hand.
        return Jsons.toString(this);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUserCardId() {
        return userCardId;
    }

    public void setUserCardId(long userCardId) {
        this.userCardId = userCardId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAddOperatorCode() {
        return addOperatorCode;
    }

    public void setAddOperatorCode(String addOperatorCode) {
        this.addOperatorCode = addOperatorCode;
    }

    public Timestamp getAddTime() {
        return addTime;
    }

    public void setAddTime(Timestamp addTime) {
        this.addTime = addTime;
    }

    public String getUpdateOperatorCode() {
        return updateOperatorCode;
    }

    public void setUpdateOperatorCode(String updateOperatorCode) {
        this.updateOperatorCode = updateOperatorCode;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }
}
