package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * User status reply read for its status only: a failed status with error code 404 means a new user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalInfoResponse {
    private ResponseStatus status;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }
}
