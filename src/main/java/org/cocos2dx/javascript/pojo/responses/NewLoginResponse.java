/*
 * Jackson-bound login response split into a data part and a status part. These come from the
 * "data" and "status" JSON properties through the setters, and unknown properties are skipped.
 */
package org.cocos2dx.javascript.pojo.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewLoginResponse {

    private NewDataResponse data;
    private NewStatusResponse status;

    public NewDataResponse getData() {
        return data;
    }

    public void setData(NewDataResponse data) {
        this.data = data;
    }

    public NewStatusResponse getStatus() {
        return status;
    }

    public void setStatus(NewStatusResponse status) {
        this.status = status;
    }
}
