// Stand-in for the OneSignal SDK 3.x's OSNotification, not the real library: a notification as its JSON
// ({"payload": {"title", "body", "additionalData": {...}}, ...}).
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {
    private final JSONObject json;

    public OSNotification(JSONObject json) { this.json = json; }

    public JSONObject toJSONObject() { return json; }
}
