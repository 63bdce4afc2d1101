// Stand-in for the OneSignal SDK 3.x's OSNotificationOpenResult, not the real library: an opened notification as its
// JSON ({"notification": {"payload": {...}}, "action": {...}}).
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationOpenResult {
    private final JSONObject json;

    /** From a notification's JSON, wrapped as {"notification": ...} the way the real SDK reports it. */
    public OSNotificationOpenResult(JSONObject notification) {
        JSONObject j = new JSONObject();
        try { j.put("notification", notification); } catch (JSONException ignored) { }
        json = j;
    }

    public JSONObject toJSONObject() { return json; }
}
