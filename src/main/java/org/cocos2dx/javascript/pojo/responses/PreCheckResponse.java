/*
 * Jackson-bound pre-check reply pairing a PreCheckStatus with PreCheckData. A missing "status" or
 * "data" property leaves that field null.
 */
package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreCheckResponse {
    PreCheckStatus status;
    PreCheckData data;

    public PreCheckData getData() {
        return data;
    }

    public void setData(PreCheckData data) {
        this.data = data;
    }

    public PreCheckStatus getStatus() {
        return status;
    }

    public void setStatus(PreCheckStatus status) {
        this.status = status;
    }
}
