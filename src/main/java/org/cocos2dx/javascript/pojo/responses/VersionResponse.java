/*
 * Jackson fills these fields from the apk version file and skips unknown keys; nothing is parsed
 * or checked here, so callers turn the text flags, time and date into values themselves.
 */
package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The apk version file. The force-update flags are the strings "true"/"false", the time is
 * seconds as text and the date is "dd-MM-yyyy".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionResponse {
    private String version;
    private String md5;
    /**
     * Primitive int, so a missing key reads as 0; the string fields stay null when missing.
     */
    private int forceUpdateAppVersion;
    /**
     * Text, not a boolean: "true" or "false" as in the file, so compare the string.
     */
    private String forceUpdateTimeEnabled;
    private String forceUpdateDateEnabled;
    /**
     * Seconds as text, e.g. "3600"; null or non-numeric text fails when parsed.
     */
    private String forceUpdateTime;
    /**
     * Day first, in dd-MM-yyyy form; an ISO date pattern will not parse it.
     */
    private String forceUpdateDate;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getForceUpdateAppVersion() {
        return forceUpdateAppVersion;
    }

    public void setForceUpdateAppVersion(int forceUpdateAppVersion) {
        this.forceUpdateAppVersion = forceUpdateAppVersion;
    }

    public String getForceUpdateTimeEnabled() {
        return forceUpdateTimeEnabled;
    }

    public void setForceUpdateTimeEnabled(String forceUpdateTimeEnabled) {
        this.forceUpdateTimeEnabled = forceUpdateTimeEnabled;
    }

    public String getForceUpdateDateEnabled() {
        return forceUpdateDateEnabled;
    }

    public void setForceUpdateDateEnabled(String forceUpdateDateEnabled) {
        this.forceUpdateDateEnabled = forceUpdateDateEnabled;
    }

    public String getForceUpdateTime() {
        return forceUpdateTime;
    }

    public void setForceUpdateTime(String forceUpdateTime) {
        this.forceUpdateTime = forceUpdateTime;
    }

    public String getForceUpdateDate() {
        return forceUpdateDate;
    }

    public void setForceUpdateDate(String forceUpdateDate) {
        this.forceUpdateDate = forceUpdateDate;
    }
}
