package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The "status" part shared by the login, register, user status and session replies. errors stays
 * null when the key is missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseStatus {
    private boolean success;
    private List<Error> errors;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }
}
