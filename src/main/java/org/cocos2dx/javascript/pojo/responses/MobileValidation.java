/*
 * Jackson-bound response wrapping a MobileValidationStatus under the "status" property; any other
 * JSON properties are ignored when reading.
 */
package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileValidation {

    private MobileValidationStatus status;

    public MobileValidationStatus getStatus() {
        return status;
    }

    public void setStatus(MobileValidationStatus status) {
        this.status = status;
    }
}
