// Stand-in for the OneSignal SDK 3.x's OSPermissionSubscriptionState, not the real library (see OneSignal.java).
package com.onesignal;

public class OSPermissionSubscriptionState {
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) { this.subscriptionStatus = subscriptionStatus; }

    public OSSubscriptionState getSubscriptionStatus() { return subscriptionStatus; }
}
