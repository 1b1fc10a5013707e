package com.telvimex.media.manage.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 运营平台名片图片信息（与 DzmpImageStorage 字段相同）
 */
public class DzmpImageModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int type;
    private long userCardId;
    private long companyId;
    private String imgUrl;
    private int sort;
    private int state;
    private String addOperatorCode;
    private Timestamp addTime;
    private String updateOperatorCode;
    private Timestamp updateTime;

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
