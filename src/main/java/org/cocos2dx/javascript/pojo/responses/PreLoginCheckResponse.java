/*
 * Jackson-bound reply whose "data" property is filled through setData and read back through
 * getPreLoginResponseData; other properties are ignored.
 */
package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreLoginCheckResponse {

    private PreLoginResponseData data;


    public PreLoginResponseData getPreLoginResponseData() {
        return data;
    }

    public void setData(PreLoginResponseData data) {
        this.data = data;
    }
}
