/*
 * Jackson-bound flags for the pre-login step: whether the new login flow is enabled and whether
 * Smartlook should be skipped.
 */
package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreLoginResponseData {

    private boolean newLoginEnabled;
    private boolean shouldNotSmartlook;

    public boolean isNewLoginEnabled() {
        return newLoginEnabled;
    }

    /**
     * Named without an is or get prefix, so Jackson fills this flag through setShouldNotSmartlook
     * rather than matching it to this method.
     */
    public boolean shouldNotSmartlook() { return shouldNotSmartlook; }

    public void setNewLoginEnabled(boolean newLoginEnabled) {
        this.newLoginEnabled = newLoginEnabled;
    }

    public void setShouldNotSmartlook(boolean shouldNotSmartlook) {
        this.shouldNotSmartlook = shouldNotSmartlook;
    }
}
