/*
 * Holds details of a downloaded APK: its version, a uuid, the referral code and channel, and the
 * file path. The constructor sets all five values once, and they are only read back through
 * getters. None of them is checked for null.
 */
package org.cocos2dx.javascript.pojo;

public class DownloadedApkParams {

    private String version;
    private String uuid;
    private String referralCode;
    private String referralChannel;
    private String apkPath;

    public DownloadedApkParams(String version, String uuid, String referralCode, String referralChannel, String apkPath) {
        this.version = version;
        this.uuid = uuid;
        this.referralCode = referralCode;
        this.referralChannel = referralChannel;
        this.apkPath = apkPath;
    }

    public String getVersion() {
        return version;
    }

    public String getUuid() {
        return uuid;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public String getReferralChannel() {
        return referralChannel;
    }

    public String getApkPath() {
        return apkPath;
    }
}
