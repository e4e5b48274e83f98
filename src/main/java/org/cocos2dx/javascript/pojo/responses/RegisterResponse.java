package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the register call; same shape as the login reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisterResponse {
    private ResponseStatus status;
    private LoginData data;

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public LoginData getData() {
        return data;
    }

    public void setData(LoginData data) {
        this.data = data;
    }
}
