package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One error of a mobile validation reply. Only the message is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileValidationErrors {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
