package com.telvimex.media.manage.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 运营平台名片信息（与 DzmpUserCardStorage 字段相同）
 */
public class DzmpUserCardModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private long designId;
    private long mediaId;
    private long userId;
    private String userCardName;
    private String userRemark;
    private String companyAlias;
    private String position;
    private String cardUrl;
    private String region;
    private String city;
    private String district;
    private String address;
    private String latitude;
    private String longitude;
    private String wxcode;
    private String userQq;
    private String userEmail;
    private String mobile;
    private String landline;
    private String userFax;
    private String websiteUrl;
    private String cardAvatar;
    private String cardBackground;
    private int cardBackgroundType;
    private long cardLayoutId;
    private String remark;
    private int state;
    private int useState;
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

    public long getDesignId() {
        return designId;
    }

    public void setDesignId(long designId) {
        this.designId = designId;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserCardName() {
        return userCardName;
    }

    public void setUserCardName(String userCardName) {
        this.userCardName = userCardName;
    }

    public String getUserRemark() {
        return userRemark;
    }

    public void setUserRemark(String userRemark) {
        this.userRemark = userRemark;
    }

    public String getCompanyAlias() {
        return companyAlias;
    }

    public void setCompanyAlias(String companyAlias) {
        this.companyAlias = companyAlias;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getWxcode() {
        return wxcode;
    }

    public void setWxcode(String wxcode) {
        this.wxcode = wxcode;
    }

    public String getUserQq() {
        return userQq;
    }

    public void setUserQq(String userQq) {
        this.userQq = userQq;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLandline() {
        return landline;
    }

    public void setLandline(String landline) {
        this.landline = landline;
    }

    public String getUserFax() {
        return userFax;
    }

    public void setUserFax(String userFax) {
        this.userFax = userFax;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getCardAvatar() {
        return cardAvatar;
    }

    public void setCardAvatar(String cardAvatar) {
        this.cardAvatar = cardAvatar;
    }

    public String getCardBackground() {
        return cardBackground;
    }

    public void setCardBackground(String cardBackground) {
        this.cardBackground = cardBackground;
    }

    public int getCardBackgroundType() {
        return cardBackgroundType;
    }

    public void setCardBackgroundType(int cardBackgroundType) {
        this.cardBackgroundType = cardBackgroundType;
    }

    public long getCardLayoutId() {
        return cardLayoutId;
    }

    public void setCardLayoutId(long cardLayoutId) {
        this.cardLayoutId = cardLayoutId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUseState() {
        return useState;
    }

    public void setUseState(int useState) {
        this.useState = useState;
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
