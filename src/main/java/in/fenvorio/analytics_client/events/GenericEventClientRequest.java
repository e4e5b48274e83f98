/*
 * Holds the fields of one analytics event as it is queued by FenvoRioAnalytics. Every setter
 * returns this, so an event can be built in one chained expression, as testQueue does. trackData
 * overwrites interactionId with the id from SharedPrefUtil, whatever was set before.
 */
package in.fenvorio.analytics_client.events;

public class GenericEventClientRequest {
    private String eventId;
    private String eventName;
    private String sessionId;
    private String deviceId;
    /**
     * Boxed, so an unset user id stays null.
     */
    private Long userId;
    /**
     * Replaced by trackData before queuing; only trackDataAsync keeps the value set here.
     */
    private String interactionId;
    private String source;
    /**
     * Boxed Long; testQueue sets it from System.currentTimeMillis, in epoch milliseconds.
     */
    private Long eventTimeStamp;
    /**
     * Boxed Integer; testQueue sets 0, and an unset code is null.
     */
    private Integer errorCode;
    /**
     * Free-form strings with no checks; testQueue passes "{}" for each.
     */
    private String eventHeaders;
    private String eventData;
    private String additionalField;

    public String getEventId() {
        return eventId;
    }

    public GenericEventClientRequest setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public GenericEventClientRequest setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public GenericEventClientRequest setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public GenericEventClientRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public Long getUserId() {
        return userId;
    }

    public GenericEventClientRequest setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public GenericEventClientRequest setInteractionId(String interactionId) {
        this.interactionId = interactionId;
        return this;
    }

    public String getSource() {
        return source;
    }

    public GenericEventClientRequest setSource(String source) {
        this.source = source;
        return this;
    }

    public Long getEventTimeStamp() {
        return eventTimeStamp;
    }

    public GenericEventClientRequest setEventTimeStamp(Long eventTimeStamp) {
        this.eventTimeStamp = eventTimeStamp;
        return this;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public GenericEventClientRequest setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getEventHeaders() {
        return eventHeaders;
    }

    public GenericEventClientRequest setEventHeaders(String eventHeaders) {
        this.eventHeaders = eventHeaders;
        return this;
    }

    public String getEventData() {
        return eventData;
    }

    public GenericEventClientRequest setEventData(String eventData) {
        this.eventData = eventData;
        return this;
    }

    public String getAdditionalField() {
        return additionalField;
    }

    public GenericEventClientRequest setAdditionalField(String additionalField) {
        this.additionalField = additionalField;
        return this;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("GenericEventClientRequest{");
        sb.append("eventId='").append(eventId).append('\'');
        sb.append(", eventName='").append(eventName).append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", deviceId='").append(deviceId).append('\'');
        sb.append(", userId=").append(userId);
        sb.append(", interactionId='").append(interactionId).append('\'');
        sb.append(", source='").append(source).append('\'');
        sb.append(", eventTimeStamp=").append(eventTimeStamp);
        sb.append(", errorCode=").append(errorCode);
        sb.append(", eventHeaders='").append(eventHeaders).append('\'');
        sb.append(", eventData='").append(eventData).append('\'');
        sb.append(", additionalField='").append(additionalField).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
