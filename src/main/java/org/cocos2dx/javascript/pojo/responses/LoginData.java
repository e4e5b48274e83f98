/*
 * Read through LoginResponse.getData, which is null when the reply has no data key.
 */
package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "data" part of a login or register reply.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginData {
    /**
     * Boxed, so null when the reply has no userId; unboxing it to long then throws
     * NullPointerException.
     */
    private Long userId;
    /**
     * Primitive, so a missing key reads as false.
     */
    private boolean autoRegistered;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isAutoRegistered() {
        return autoRegistered;
    }

    public void setAutoRegistered(boolean autoRegistered) {
        this.autoRegistered = autoRegistered;
    }
}
