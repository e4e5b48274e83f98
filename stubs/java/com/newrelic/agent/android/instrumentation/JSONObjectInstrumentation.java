// Stand-in for the New Relic agent, which no registry serves: hands the call on to JSONObject
// and measures nothing.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static String toString(JSONObject object) {
        return object.toString();
    }
}
