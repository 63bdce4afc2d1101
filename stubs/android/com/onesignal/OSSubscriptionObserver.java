// Stand-in for the OneSignal SDK 3.x's OSSubscriptionObserver, not the real library (see OneSignal.java).
package com.onesignal;

public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
