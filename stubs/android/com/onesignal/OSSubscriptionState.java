// Stand-in for the OneSignal SDK 3.x's subscription state classes, not the real library (see OneSignal.java).
package com.onesignal;

public class OSSubscriptionState {
    private final String userId, pushToken;
    private final boolean subscribed;

    OSSubscriptionState(String userId, String pushToken, boolean subscribed) {
        this.userId = userId; this.pushToken = pushToken; this.subscribed = subscribed;
    }

    public String getUserId() { return userId; }

    public String getPushToken() { return pushToken; }

    public boolean getSubscribed() { return subscribed; }
}
