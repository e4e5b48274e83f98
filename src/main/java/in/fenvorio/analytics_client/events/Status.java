/*
 * Holds a boxed success flag and a message, either of which may be null, with setters that return
 * this. toString prints success unquoted and msg in single quotes, for example
 * Status{success=true, msg='ok'}.
 */
package in.fenvorio.analytics_client.events;

public class Status {

    private Boolean success;

    private String msg;

    public Boolean getSuccess() {
        return success;
    }

    public Status setSuccess(Boolean success) {
        this.success = success;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public Status setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Status{");
        sb.append("success=").append(success);
        sb.append(", msg='").append(msg).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
