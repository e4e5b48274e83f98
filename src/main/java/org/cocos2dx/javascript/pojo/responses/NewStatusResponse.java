package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Status of a new-login reply. Only success is read; errors are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewStatusResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
