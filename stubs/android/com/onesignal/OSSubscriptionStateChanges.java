// Stand-in for the OneSignal SDK 3.x's OSSubscriptionStateChanges, not the real library (see OneSignal.java).
package com.onesignal;

public class OSSubscriptionStateChanges {
    private final OSSubscriptionState from, to;

    OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to) { this.from = from; this.to = to; }

    public OSSubscriptionState getFrom() { return from; }

    public OSSubscriptionState getTo() { return to; }
}
