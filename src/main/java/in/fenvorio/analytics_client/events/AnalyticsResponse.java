/*
 * Holds a single Status. The setter returns this so calls chain, and toString prints the status
 * through Status.toString.
 */
package in.fenvorio.analytics_client.events;

public class AnalyticsResponse {

    private Status status;

    public Status getStatus() {
        return status;
    }

    public AnalyticsResponse setStatus(Status status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AnalyticsResponse{");
        sb.append("status=").append(status);
        sb.append('}');
        return sb.toString();
    }
}
