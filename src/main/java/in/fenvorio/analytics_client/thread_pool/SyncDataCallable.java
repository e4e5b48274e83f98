package in.fenvorio.analytics_client.thread_pool;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import in.fenvorio.analytics_client.Constants;
import in.fenvorio.analytics_client.db.SQLiteQueueTableManager;
import in.fenvorio.analytics_client.events.AnalyticsResponse;
import in.fenvorio.analytics_client.events.GenericEventClientRequest;
import in.fenvorio.analytics_client.events.Status;
import in.fenvorio.analytics_client.persistent_queue.GsonGenericEventClientRequestConverter;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * this class is to make actual connection to server using json and
 * upload data to server .if failed to upload reentering data to queue
 */
public class SyncDataCallable implements Callable<Boolean> {
    private String TAG = this.getClass().getSimpleName();
    private Context context;
    private GenericEventClientRequest data;
    private Gson gson = new Gson();

    public SyncDataCallable() {
        // no implementation
    }

    public SyncDataCallable setContext(Context context) {
        this.context = context;
        return this;
    }

    public SyncDataCallable setData(GenericEventClientRequest data) {
        this.data = data;
        return this;
    }

    @Override
    public Boolean call() {
        String json;
        try {
            // Checks the interrupt flag before posting, so a cancelled task sends nothing.
            // Thread.interrupted also clears the flag.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // Fills in missing fields on the shared data object itself before encoding it.
            json = gson.toJson(validateEventSignature(data));
            Log.i(TAG, "Analytics Event data : " + json);

            AnalyticsResponse response = doPostRequest(Constants.ANALYTICS_URL, json);
            Status status = response.getStatus();
            // A null status counts as failure.
            if (status != null && status.getSuccess()) {
                return true;
            } else {
                // On failure, the same event goes back to the SQLite queue and is sent again with
                // the next sync, not at once.
                requeue();
                return false;
            }

        } catch (Exception e) {
            // Network or parse errors put the event back as a failed status does.
            Log.e(TAG, e.getMessage(), e);
            requeue();
        }
        return false;
    }

    /**
     * Writes the event back to the SQLite queue without posting QueueDataAddedEvent, so it waits
     * for the next sync. An unreadable row (null data) is not written back.
     */
    void requeue() {
        if (data != null) {
            new SQLiteQueueTableManager(context).insert(new GsonGenericEventClientRequestConverter(gson).serialize(data));
        }
    }

    /**
     * Defaults: user id 0, empty event id, current time in milliseconds, and "{}" for headers or
     * additional field that fail to parse.
     */
    private GenericEventClientRequest validateEventSignature(GenericEventClientRequest data) {
        if (data.getUserId() == null) {
            data.setUserId(0L);
        }
        if (data.getEventId() == null) {
            data.setEventId("");
        }

        if (data.getEventTimeStamp() == null) {
            data.setEventTimeStamp(System.currentTimeMillis());
        }

        if (!isValidJson(data.getEventHeaders())) {
            data.setEventHeaders("{}");
        }
        if (!isValidJson(data.getAdditionalField())) {
            data.setAdditionalField("{}");
        }
        return data;
    }

    /**
     * Only malformed JSON counts as invalid. Null passes, because Gson returns null instead of
     * throwing, so a null field is left null.
     */
    private Boolean isValidJson(String json) {
        try {
            gson.fromJson(json, Object.class);
        } catch (JsonSyntaxException ex) {

            return false;
        }
        return true;
    }

    private AnalyticsResponse doPostRequest(String url, String json) throws IOException {
        OkHttpClient client = new OkHttpClient();

        // The body is sent as UTF-8 plain text, not application/json.
        MediaType MEDIA_TYPE_PLAIN_TEXT
                = MediaType.parse("text/plain;charset=UTF-8");

        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_PLAIN_TEXT, json);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        // The body is parsed whatever the HTTP status is. A non-JSON error page throws
        // JsonSyntaxException, which call() logs.
        String stringResponse = response.body().string();
        return gson.fromJson(stringResponse, AnalyticsResponse.class);
    }

}
