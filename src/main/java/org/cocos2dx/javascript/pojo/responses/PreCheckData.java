/*
 * Jackson-bound data of a pre-check reply: flags for the new login flow and for opting out of
 * Smartlook, a joining bonus amount and an online user count. The fields are package-private and
 * are bound through the getters and setters. Absent properties leave the Java defaults of false
 * and 0.
 */
package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreCheckData {
    boolean newLoginEnabled;
    boolean shouldNotSmartlook;
    int joiningBonusAmount;
    /**
     * Declared long, so counts beyond the int range deserialize without overflow.
     */
    long onlineUsers;

    public boolean isNewLoginEnabled() {
        return newLoginEnabled;
    }

    public void setNewLoginEnabled(boolean newLoginEnabled) {
        this.newLoginEnabled = newLoginEnabled;
    }

    public boolean isShouldNotSmartlook() {
        return shouldNotSmartlook;
    }

    public void setShouldNotSmartlook(boolean shouldNotSmartlook) {
        this.shouldNotSmartlook = shouldNotSmartlook;
    }

    public int getJoiningBonusAmount() {
        return joiningBonusAmount;
    }

    public void setJoiningBonusAmount(int joiningBonusAmount) {
        this.joiningBonusAmount = joiningBonusAmount;
    }

    public long getOnlineUsers() {
        return onlineUsers;
    }

    public void setOnlineUsers(long onlineUsers) {
        this.onlineUsers = onlineUsers;
    }
}
