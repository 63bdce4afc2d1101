// Stand-in for the Matomo Android SDK's org.matomo.sdk.extra helpers, not the real library: builds TrackMe hits and
// hands them to a Tracker (see org.matomo.sdk.Matomo).
package org.matomo.sdk.extra

import org.matomo.sdk.QueryParams
import org.matomo.sdk.TrackMe
import org.matomo.sdk.Tracker

/** Visit-scope custom variables by slot: index -> (name, value). */
class CustomVariables {
    val variables = sortedMapOf<Int, Pair<String, String?>>()

    /**
     * Accepts any index and a null value, which toString then sends as an empty string; the Matomo
     * SDK instead skips an entry whose index is below 1 or whose name or value is null.
     */
    fun put(index: Int, name: String, value: String?): CustomVariables {
        variables[index] = name to value
        return this
    }

    /** The form Matomo sends: {"1":["name","value"],...}. */
    override fun toString() = variables.entries.joinToString(",", "{", "}") { (i, nv) ->
        "\"$i\":[\"${nv.first}\",\"${nv.second ?: ""}\"]"
    }
}

class TrackHelper private constructor() {
    private val base = TrackMe()

    fun visitVariables(variables: CustomVariables): TrackHelper {
        base.set(QueryParams.VISIT_SCOPE_CUSTOM_VARIABLES, variables.toString())
        return this
    }

    fun dimension(id: Int, value: String?): TrackHelper {
        base.set("dimension$id", value)
        return this
    }

    fun event(category: String, action: String) = EventBuilder(category, action)

    fun screen(path: String) = Screen(path)

    private fun copy() = TrackMe().also { it.values.putAll(base.values) }

    inner class EventBuilder(private val category: String, private val action: String) {
        private var name: String? = null

        fun name(name: String?): EventBuilder {
            this.name = name
            return this
        }

        fun with(tracker: Tracker) {
            tracker.track(copy().set(QueryParams.EVENT_CATEGORY, category).set(QueryParams.EVENT_ACTION, action)
                .set(QueryParams.EVENT_NAME, name))
        }
    }

    inner class Screen(private val path: String) {
        private var title: String? = null

        fun title(title: String?): Screen {
            this.title = title
            return this
        }

        fun with(tracker: Tracker) {
            tracker.track(copy().set(QueryParams.URL_PATH, path).set(QueryParams.ACTION_NAME, title))
        }
    }

    companion object {
        @JvmStatic
        fun track() = TrackHelper()
    }
}
