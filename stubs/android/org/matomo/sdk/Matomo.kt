// Stand-in for the Matomo Android SDK (org.matomo.sdk), not the real library: the members this app calls. Trackers
// keep what they are sent (TrackMe records: screens, events, user id, variables) in memory; nothing goes to a network.
package org.matomo.sdk

import android.content.Context

class Matomo private constructor(val context: Context) {
    /** Every tracker built on this instance, oldest first. */
    val trackers = mutableListOf<Tracker>()

    companion object {
        private var instance: Matomo? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Matomo =
            instance ?: Matomo(context.applicationContext ?: context).also { instance = it }
    }
}

enum class QueryParams(val key: String) {
    URL_PATH("url"), ACTION_NAME("action_name"), USER_ID("uid"), DATETIME_OF_REQUEST("cdt"),
    EVENT_CATEGORY("e_c"), EVENT_ACTION("e_a"), EVENT_NAME("e_n"), VISIT_SCOPE_CUSTOM_VARIABLES("_cvar");

    override fun toString() = key
}

/** One hit: its parameters by key (QueryParams keys, and "dimensionN" for custom dimensions). */
class TrackMe {
    val values = LinkedHashMap<String, String>()

    fun set(param: QueryParams, value: String?): TrackMe = set(param.key, value)

    fun set(key: String, value: String?): TrackMe {
        if (value == null) values.remove(key) else values[key] = value
        return this
    }

    fun get(param: QueryParams): String? = values[param.key]

    fun get(key: String): String? = values[key]

    override fun toString() = "TrackMe$values"
}

class TrackerBuilder(val apiUrl: String, val siteId: Int) {
    fun build(matomo: Matomo): Tracker = Tracker(apiUrl, siteId).also { matomo.trackers.add(it) }

    companion object {
        @JvmStatic
        fun createDefault(apiUrl: String, siteId: Int) = TrackerBuilder(apiUrl, siteId)
    }
}

class Tracker(val apiUrl: String, val siteId: Int) {
    fun interface Callback {
        /** Returns the hit to send (possibly changed), or null to drop it. */
        fun onTrack(trackMe: TrackMe): TrackMe?
    }

    private val callbacks = mutableListOf<Callback>()

    /** The hits sent so far, oldest first, as the callbacks left them. */
    val sent = mutableListOf<TrackMe>()

    var userId: String? = null
        private set

    fun addTrackingCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun setUserId(userId: String?): Tracker {
        this.userId = userId
        return this
    }

    @Synchronized
    fun track(trackMe: TrackMe): Tracker {
        var hit: TrackMe? = trackMe
        userId?.let { trackMe.set(QueryParams.USER_ID, it) }
        for (c in callbacks) hit = hit?.let { c.onTrack(it) }
        hit?.let { sent.add(it) }
        return this
    }
}
