// Stand-in for the OneSignal Android SDK 3.x (com.onesignal), not the real library: the members this app calls.
// The served 3.16.1 is built on the pre-AndroidX support library (its init path reaches
// android.support.v4.app.NotificationManagerCompat) and registers with OneSignal's servers, so neither runs here.
// This one registers nothing: init keeps the handlers and gives the device a local player id; tags stay in memory.
package com.onesignal;

import android.content.Context;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler { void notificationOpened(OSNotificationOpenResult result); }

    public interface NotificationReceivedHandler { void notificationReceived(OSNotification notification); }

    static Context appContext;
    static NotificationOpenedHandler openedHandler;
    static NotificationReceivedHandler receivedHandler;
    static OSInFocusDisplayOption inFocusDisplayOption = OSInFocusDisplayOption.InAppAlert;
    static final Map<String, String> tags = new LinkedHashMap<>();
    static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();
    static OSSubscriptionState subscription = new OSSubscriptionState(null, null, false);

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler opened;
        private NotificationReceivedHandler received;
        private OSInFocusDisplayOption display = OSInFocusDisplayOption.InAppAlert;

        Builder(Context context) { this.context = context; }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) { opened = handler; return this; }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) { received = handler; return this; }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) { display = option; return this; }

        /** Keeps the handlers; the first init gives this install a player id (the real SDK gets one from its server). */
        public void init() {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            openedHandler = opened;
            receivedHandler = received;
            inFocusDisplayOption = display;
            if (subscription.getUserId() == null) {
                String id = appContext.getSharedPreferences("onesignal_standin", Context.MODE_PRIVATE).getString("player_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    appContext.getSharedPreferences("onesignal_standin", Context.MODE_PRIVATE).edit().putString("player_id", id).apply();
                }
                setSubscription(new OSSubscriptionState(id, null, true));
            }
        }
    }

    public static Builder startInit(Context context) { return new Builder(context); }

    /** Null before init, as the real SDK answers before it has started. */
    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return appContext == null ? null : new OSPermissionSubscriptionState(subscription);
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) { subscriptionObservers.add(observer); }

    public static void sendTag(String key, String value) { tags.put(key, value); }

    public static void deleteTag(String key) { tags.remove(key); }

    /** The tags sent so far (the real SDK keeps them on its server). */
    public static Map<String, String> getTags() { return new LinkedHashMap<>(tags); }

    static void setSubscription(OSSubscriptionState to) {
        OSSubscriptionState from = subscription;
        subscription = to;
        for (OSSubscriptionObserver o : new ArrayList<>(subscriptionObservers))
            o.onOSSubscriptionChanged(new OSSubscriptionStateChanges(from, to));
    }

    /** Hands a received notification to the receive handler, and an opened one to the open handler, as a push would. */
    public static void handleNotification(OSNotification notification, boolean opened) {
        if (receivedHandler != null) receivedHandler.notificationReceived(notification);
        if (opened && openedHandler != null) openedHandler.notificationOpened(new OSNotificationOpenResult(notification.toJSONObject()));
    }
}
