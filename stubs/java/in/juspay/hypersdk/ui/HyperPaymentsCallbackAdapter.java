// Stand-in for Juspay's HyperSDK, which no registry serves: the callback the app hands to
// HyperServices.initiate.
package in.juspay.hypersdk.ui;

import in.juspay.hypersdk.data.JuspayResponseHandler;

import org.json.JSONObject;

public abstract class HyperPaymentsCallbackAdapter {

    public HyperPaymentsCallbackAdapter() {
    }

    /** Receives {"event": ..., "payload": {...}} on the main thread. */
    public abstract void onEvent(JSONObject event, JuspayResponseHandler handler);
}
