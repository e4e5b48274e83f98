package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Session check reply: success when the sent session cookie is valid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSessionResponse {
    private ResponseStatus status;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }
}
