/*
 * Carries one user card record bound to DZMP_USER_CARD_STORAGE by an ID key. It holds a required
 * design id, optional media and user ids, contact details, and location text with coordinates. It
 * also holds avatar, background and layout settings, two state columns, and add/update audit
 * fields. Each column has a private field with a getter and setter and no checks, so the length
 * limits and not-null flags in the annotations are the only stated rules. toString renders the
 * object through the kernel JSON helper.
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
 * 用户名片
 */
@AnAlias({"DzmpUserCardStorage"})
@AnNew
@AnTable(table = "DZMP_USER_CARD_STORAGE", key = "ID", type = "InnoDB")
public class DzmpUserCardStorage implements Serializable {
    // Fixed at 1 so Java serialization keeps accepting copies written before later recompiles,
    // instead of computing a UID from the class shape.
    private static final long serialVersionUID = 1L;

    // Sole table key. This class never assigns it, so a fresh instance holds 0 until set.
    @AnTableField(column = "ID", type = "long", notNull = true)
    private long id;

    // Required, unlike the media and user ids that follow. Being primitive, it reads 0 until set,
    // and the not-null flag alone does not rule out 0.
    @AnTableField(column = "DESIGN_ID", type = "long", notNull = true)
    private long designId;

    // Nullable column held in a primitive, so a caller of getMediaId cannot tell a missing value
    // from 0. userId, cardBackgroundType and cardLayoutId work the same way.
    @AnTableField(column = "MEDIA_ID", type = "long", notNull = false)
    private long mediaId;

    @AnTableField(column = "USER_ID", type = "long", notNull = false)
    private long userId;

    @AnTableField(column = "USER_CARD_NAME", type = "string,50", notNull = false)
    private String userCardName;

    // The only text column here declared as string with no length, unlike the sized text columns
    // around it.
    @AnTableField(column = "USER_REMARK", type = "string", notNull = false)
    private String userRemark;

    @AnTableField(column = "COMPANY_ALIAS", type = "string,100", notNull = false)
    private String companyAlias;

    @AnTableField(column = "POSITION", type = "string,30", notNull = false)
    private String position;

    // Limited to 100 characters, less than websiteUrl's 200 and the 255 allowed for avatar and
    // background.
    @AnTableField(column = "CARD_URL", type = "string,100", notNull = false)
    private String cardUrl;

    // Region, city and district each allow 50 characters, while address below allows 1000.
    @AnTableField(column = "REGION", type = "string,50", notNull = false)
    private String region;

    @AnTableField(column = "CITY", type = "string,50", notNull = false)
    private String city;

    @AnTableField(column = "DISTRICT", type = "string,50", notNull = false)
    private String district;

    @AnTableField(column = "ADDRESS", type = "string,1000", notNull = false)
    private String address;

    // Coordinates are kept as text of up to 50 characters, so this class neither parses them nor
    // checks any numeric range.
    @AnTableField(column = "LATITUDE", type = "string,50", notNull = false)
    private String latitude;

    @AnTableField(column = "LONGITUDE", type = "string,50", notNull = false)
    private String longitude;

    // The contact columns from here through the fax column share the same 100 character limit.
    @AnTableField(column = "WXCODE", type = "string,100", notNull = false)
    private String wxcode;

    @AnTableField(column = "USER_QQ", type = "string,100", notNull = false)
    private String userQq;

    @AnTableField(column = "USER_EMAIL", type = "string,100", notNull = false)
    private String userEmail;

    @AnTableField(column = "MOBILE", type = "string,100", notNull = false)
    private String mobile;

    @AnTableField(column = "LANDLINE", type = "string,100", notNull = false)
    private String landline;

    @AnTableField(column = "USER_FAX", type = "string,100", notNull = false)
    private String userFax;

    @AnTableField(column = "WEBSITE_URL", type = "string,200", notNull = false)
    private String websiteUrl;

    @AnTableField(column = "CARD_AVATAR", type = "string,255", notNull = false)
    private String cardAvatar;

    // A string of up to 255 characters. cardBackgroundType is a separate int column, and nothing
    // in this class ties the two together.
    @AnTableField(column = "CARD_BACKGROUND", type = "string,255", notNull = false)
    private String cardBackground;

    @AnTableField(column = "CARD_BACKGROUND_TYPE", type = "int", notNull = false)
    private int cardBackgroundType;

    @AnTableField(column = "CARD_LAYOUT_ID", type = "long", notNull = false)
    private long cardLayoutId;

    @AnTableField(column = "REMARK", type = "string,300", notNull = false)
    private String remark;

    // State and useState are separate required columns. This class gives their values no meaning,
    // and both default to 0 until set.
    @AnTableField(column = "STATE", type = "int", notNull = true)
    private int state;

    @AnTableField(column = "USE_STATE", type = "int", notNull = true)
    private int useState;

    // Add operator code and add time are required, while the update pair below is nullable. A new
    // record therefore needs only this pair filled.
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
        // Delegates to the kernel JSON helper instead of building the text field by field.
        return Jsons.toString(this);
    }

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
        // Stores the text as given. The 1000 character column limit is not checked here.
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        // Stores the value as given, with no trimming or format check against the 100 character
        // column.
        this.mobile = mobile;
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

    // Accessors for QQ, email, landline, fax, website and card URL sit after the audit accessors,
    // out of field order. Look here when adding or renaming those columns.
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

    public String getCardUrl() {
        return cardUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
    }
}
