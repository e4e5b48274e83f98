package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Data of the user status reply. status 3: mobile login goes straight to OTP; 2: the user has a
 * password. mobileStatus 2: verified mobile; 1: none or unverified. isUserBlocked is 1 for a
 * blocked user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewDataResponse {
    private int status;
    private int mobileStatus;
    private String mobile;
    private String email;
    private long userId;
    private int isUserBlocked;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMobileStatus() {
        return mobileStatus;
    }

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getIsUserBlocked() {
        return isUserBlocked;
    }

    public void setIsUserBlocked(int isUserBlocked) {
        this.isUserBlocked = isUserBlocked;
    }
}
