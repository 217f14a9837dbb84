/*
 * Holds one account's data as private fields, with a getter and setter for each and no logic of
 * its own, so every value is kept exactly as it was handed in. ChangePasswordActivity reads
 * username for its request. After a successful change it puts the Md5Util result for the new
 * password into password and saves the object through UserManager.
 */
package com.obreto.zhuanhuan.loginAndVip.model;

public class User {

    /**
     * Dates, verification flags, the VIP day count and the deadline are all kept as strings, and
     * nothing here parses or checks their format, so any reader must convert them itself.
     */
    private String appid;
    private String createDate;
    private String email;
    private String emailVerified;
    private String fromType;
    private String isOldUser;
    /**
     * isVip is the only int status field here and is 0 when never set; what each value means is
     * decided by the code that reads it.
     */
    private int isVip;
    private String loginType;
    private String mobilePhoneNumber;
    private String mobilePhoneNumberVerified;
    private String nickName;
    /**
     * openVipFaild is a primitive boolean, so it starts as false, and its accessor is
     * isOpenVipFaild rather than a get method.
     */
    private boolean openVipFaild;
    private String orderNo;
    /**
     * In the shown flow this holds the Md5Util hash of the new password rather than typed text,
     * because ChangePasswordActivity replaces it with that hash before saving.
     */
    private String password;
    private String remark;
    private String state;
    private String updateDate;
    private String username;
    private String vipDay;
    private String vipDeadline;
    private String vipType;


    public String getAppid() {
        return appid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public String getFromType() {
        return fromType;
    }

    public String getIsOldUser() {
        return isOldUser;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUsername() {
        return username;
    }

    public String getVipDay() {
        return vipDay;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public String getVipType() {
        return vipType;
    }



    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setIsOldUser(String isOldUser) {
        this.isOldUser = isOldUser;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(String mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The name follows the JavaBean rule for boolean getters, so tools that map properties by name
     * see a property called openVipFaild.
     */
    public boolean isOpenVipFaild() {
        return openVipFaild;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * No hashing happens here; the caller decides what form the stored password takes.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}
