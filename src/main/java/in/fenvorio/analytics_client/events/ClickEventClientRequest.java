/*
 * Carries the same twelve event fields as GenericEventClientRequest, with chaining setters that
 * each return this. It has no toString of its own, so printing it gives Object's default text.
 */
package in.fenvorio.analytics_client.events;

public class ClickEventClientRequest {
    private String eventId;
    private String eventName;
    private String sessionId;
    private String deviceId;
    /**
     * Boxed, so an unset user id stays null rather than 0.
     */
    private Long userId;
    private String interactionId;
    private String source;
    /**
     * Boxed Long; testQueue fills the generic request's matching field from
     * System.currentTimeMillis, so epoch milliseconds is the form seen in use.
     */
    private Long eventTimeStamp;
    /**
     * Boxed Integer, so null and 0 stay distinct.
     */
    private Integer errorCode;
    /**
     * Held as raw strings; nothing here checks their contents, and testQueue passes "{}" for the
     * generic counterparts.
     */
    private String eventHeaders;
    private String eventData;
    private String additionalField;

    public String getEventId() {
        return eventId;
    }

    public ClickEventClientRequest setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public ClickEventClientRequest setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ClickEventClientRequest setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ClickEventClientRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public Long getUserId() {
        return userId;
    }

    public ClickEventClientRequest setUserId(Long userId) {
        this.userId = userId;
        return this;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public ClickEventClientRequest setInteractionId(String interactionId) {
        this.interactionId = interactionId;
        return this;
    }

    public String getSource() {
        return source;
    }

    public ClickEventClientRequest setSource(String source) {
        this.source = source;
        return this;
    }

    public Long getEventTimeStamp() {
        return eventTimeStamp;
    }

    public ClickEventClientRequest setEventTimeStamp(Long eventTimeStamp) {
        this.eventTimeStamp = eventTimeStamp;
        return this;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public ClickEventClientRequest setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getEventHeaders() {
        return eventHeaders;
    }

    public ClickEventClientRequest setEventHeaders(String eventHeaders) {
        this.eventHeaders = eventHeaders;
        return this;
    }

    public String getEventData() {
        return eventData;
    }

    public ClickEventClientRequest setEventData(String eventData) {
        this.eventData = eventData;
        return this;
    }

    public String getAdditionalField() {
        return additionalField;
    }

    public ClickEventClientRequest setAdditionalField(String additionalField) {
        this.additionalField = additionalField;
        return this;
    }
}
