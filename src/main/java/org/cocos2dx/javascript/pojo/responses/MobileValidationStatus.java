package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Status of a mobile validation or OTP reply. errors stays null when the key is missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileValidationStatus {
    private boolean success;
    private List<MobileValidationErrors> errors;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<MobileValidationErrors> getErrors() {
        return errors;
    }

    public void setErrors(List<MobileValidationErrors> errors) {
        this.errors = errors;
    }
}
