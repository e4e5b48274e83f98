// Stand-in for Juspay's HyperSDK payment service, which no registry serves: it logs what it is
// given and never makes a payment. initiate answers "initiate_result" (ready); every process
// answers "process_result" with a failed status.
package in.juspay.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperServices {

    private static final String TAG = "HyperServices";

    static final String NOT_AVAILABLE = "payments are not available here";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HyperPaymentsCallbackAdapter callback;

    public HyperServices(FragmentActivity activity, ViewGroup parent) {
        Log.d(TAG, "created for " + activity);
    }

    public static void preFetch(Context context, JSONObject payload) {
        Log.d(TAG, "preFetch: " + payload);
    }

    public void initiate(JSONObject payload, HyperPaymentsCallbackAdapter callback) {
        Log.d(TAG, "initiate: " + payload);
        this.callback = callback;
        JSONObject result = new JSONObject();
        try {
            result.put("action", "initiate");
            result.put("status", "success");
        } catch (JSONException e) {
            Log.e(TAG, "initiate", e);
        }
        answer("initiate_result", result);
    }

    /** The result payload is {"action": the request's action, "status": "failed", "message": ...}. */
    public void process(JSONObject payload) {
        Log.d(TAG, "process: " + payload);
        JSONObject result = new JSONObject();
        try {
            JSONObject request = payload.optJSONObject("payload");
            result.put("action", request == null ? "" : request.optString("action"));
            result.put("status", "failed");
            result.put("message", NOT_AVAILABLE);
        } catch (JSONException e) {
            Log.e(TAG, "process", e);
        }
        answer("process_result", result);
    }

    public void terminate() {
        Log.d(TAG, "terminate");
        callback = null;
    }

    /** Nothing is on screen, so the back press is never handled here. */
    public boolean onBackPressed() {
        return false;
    }

    private void answer(String event, JSONObject payload) {
        final HyperPaymentsCallbackAdapter target = callback;
        if (target == null) {
            Log.d(TAG, "no callback for " + event);
            return;
        }
        final JSONObject message = new JSONObject();
        try {
            message.put("event", event);
            message.put("payload", payload);
        } catch (JSONException e) {
            Log.e(TAG, event, e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onEvent(message, null);
            }
        });
    }
}
