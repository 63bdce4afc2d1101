/*
 * Wraps a Matomo tracker that sends events and screen views, each carrying visit variables in
 * slots 1 to 6 and dimensions held in a map. initialize must run first: it sets the site id,
 * builds the tracker, chooses the user id and starts a session. Each track call first checks
 * session timeout, then sends, then increments the session sequence. A page title is stored as
 * dimension 4 after a page view and removed by a session listener when the session expires.
 */
package com.hk01.analytics_sdk

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.GsonBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.properties.Delegates
import org.matomo.sdk.Matomo
import org.matomo.sdk.QueryParams
import org.matomo.sdk.Tracker
import org.matomo.sdk.TrackMe
import org.matomo.sdk.TrackerBuilder
import org.matomo.sdk.extra.CustomVariables
import org.matomo.sdk.extra.TrackHelper

@SuppressLint("StaticFieldLeak")
object HK01AnalyticsSDK {

  enum class CustomVariable(val value: String) {
    APP_SESSION_ID("Session ID"),
    APP_SESSION_SEQ("Session seq"),
    APP_VERSION("App version"),
    BUILD_NUMBER("Build number"),
    PLATFORM("Platform"),
    OS_VERSION("OS version")
  }

  enum class ROLE(val value: String) {
    NON_MEMBER("non-member"),
    MEMBER("member")
  }

  /**
   * Null until initialize runs; while null, the track methods still check session timeout but send
   * nothing.
   */
  private var tracker: Tracker? = null

  /**
   * Reading this before initialize throws IllegalStateException, which getVisitorId would hit.
   */
  private var siteId: Int by Delegates.notNull()

  private fun getUtcTimestamp(): String {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
    // With the zone set to UTC, the literal 'Z' in the pattern matches the formatted time.
    format.timeZone = TimeZone.getTimeZone("UTC")
    val timeString = format.format(Date())
    return timeString
  }

  /**
   * Registered as a tracking callback, so each outgoing request gets the request datetime
   * parameter set on the same TrackMe.
   */
  private fun addRequestTimestamp(trackMe: TrackMe): TrackMe {
    val timestamp = getUtcTimestamp()
    trackMe.set(QueryParams.DATETIME_OF_REQUEST, timestamp)
    return trackMe
  }

  fun getVisitorId(context: Context): String {
    // Site ids 9 and 10, or no stored pref_uuid, use the GUID from the "HK01" preferences;
    // otherwise the stored pref_uuid is returned.
    return if (DeviceIdStore.run{isRestrictedCode(siteId)} || isFirstLaunch(context)) {
      // Restricted site id or no stored uuid: use the device GUID.
      DeviceIdStore.getDeviceGuid(context)
    } else {
      getDeviceUuid(context)
    }
  }

  @SuppressLint("HardwareIds")
  fun getDeviceUuid(context: Context): String {
    // Same preferences file and key that isFirstLaunch reads, so once this value is written
    // isFirstLaunch returns false.
    val prefs = context.getSharedPreferences("com.hk01.analytics_sdk", Context.MODE_PRIVATE)
    var uuid = prefs.getString("pref_uuid", null)
    if (uuid == null) {
      // Use the Android ID, or a random UUID if there is none.
      val androidId = android.provider.Settings.Secure.getString(
        context.contentResolver,
        android.provider.Settings.Secure.ANDROID_ID
      )
      // Settings.Secure.getString can return null, hence the random UUID fallback.
      uuid = androidId ?: UUID.randomUUID().toString()
      prefs.edit().putString("pref_uuid", uuid).apply()
    }
    return uuid
  }

  /**
   * Visit-scoped variables: slots 1 to 4 are set in initialize, and slots 5 and 6 are set on each
   * trackEvent.
   */
  private var customVariables : CustomVariables = CustomVariables()
  /**
   * Maps a dimension index to its value, and every entry is sent with each hit.
   */
  private var customVariableValues : MutableMap<Int, String> = HashMap()


  fun initialize(context: Context, siteId: Int, url: String) {
    this.siteId = siteId
    tracker = TrackerBuilder.createDefault(url, siteId).build(Matomo.getInstance(context))
    tracker?.addTrackingCallback { addRequestTimestamp(it) }
    val visitorId = getVisitorId(context)
    setUserId(visitorId)

    // If NameNotFoundException is thrown, none of slots 1 to 4 are set, including platform and OS
    // version.
    try {
      val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
      val versionName = packageInfo.versionName
      val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)

      customVariables.put(1, CustomVariable.PLATFORM.value, "android")
      customVariables.put(2, CustomVariable.OS_VERSION.value, Build.VERSION.RELEASE)
      customVariables.put(3, CustomVariable.APP_VERSION.value, versionName)
      customVariables.put(4, CustomVariable.BUILD_NUMBER.value, versionCode.toString())
    } catch (e: PackageManager.NameNotFoundException) {
      // Ignore
    }

    SessionManager.startNewSession()
    // Removes dimension 4 on expiry so a title does not carry into the next session.
    SessionManager.addSessionListener {
      clearPageTitle()
    }
  }

  fun isFirstLaunch(context: Context): Boolean {
    val prefs = context.getSharedPreferences(
      "com.hk01.analytics_sdk",
      Context.MODE_PRIVATE
    )
    val key = "pref_uuid"
    return prefs.getString(key, null) == null
  }



  fun trackEvent(category: String, action: String, map: MutableMap<String, Any?>) {
    // Runs before the session id and seq are read, so after more than 30 idle minutes the event
    // carries the new id and seq 1.
    SessionManager.checkSessionTimeout()
    AppState.appendLastVisitedTime(category,action,map)
    customVariables.put(5, CustomVariable.APP_SESSION_ID.value, SessionManager.getSessionId())
    customVariables.put(6, CustomVariable.APP_SESSION_SEQ.value, SessionManager.getSessionSeq().toString())


    tracker?.let {
      val gsonBuilder = GsonBuilder()
      gsonBuilder.disableHtmlEscaping()
      val gson = gsonBuilder.create()
      // The map is serialized to JSON and sent as the event name; with HTML escaping disabled,
      // characters such as < and = stay literal.
      val dataString = gson.toJson(map);
      val builder = TrackHelper.track()
        .visitVariables(customVariables)

      customVariableValues.forEach { (position, value) -> builder.dimension(position, value) }

      builder.event(category, action)
        .name(dataString)
        .with(it)

      // Example: the first event of a session is sent with seq 1, and the next hit then carries 2.
      SessionManager.setSessionSeq(SessionManager.getSessionSeq() + 1)

    }
  }

  fun trackPageView(url: String, title: String) {
    SessionManager.checkSessionTimeout()

    tracker?.let {
      val builder = TrackHelper.track()
        .visitVariables(customVariables)

      customVariableValues.forEach { (position, value) -> builder.dimension(position, value) }

      builder.screen(url)
        .title(title)
        .with(it)

      SessionManager.setSessionSeq(SessionManager.getSessionSeq() + 1)
      // Set after sending, so the title appears as dimension 4 on later hits, not on this page
      // view.
      setPageTitleVariable(title)
    }
  }

  private fun setMemberIdVariable(memberId: Int?) {
    setCustomVariable(7, memberId?.toString())
  }

  private fun setRoleVariable(role: String?) {
    setCustomVariable(6, role)
  }

  private fun setPageTitleVariable(pageTitle: String?) {
    // Null or blank titles are ignored, keeping any previous title.
    if (pageTitle == null || pageTitle.isBlank()) {
      return
    }
    setCustomVariable(4, pageTitle)
  }

  private fun clearPageTitle() {
    setCustomVariable(4, null)
  }

  /**
   * A null value removes dimension 7 and sets role "non-member", and "123" sets dimension 7 to
   * "123" with role "member". A value that is not numeric leaves both dimensions unchanged.
   */
  fun setMemberId(value: String?) {
    if (value == null) {
      setMemberIdVariable(null)
      setRoleVariable(ROLE.NON_MEMBER.value)
    } else {
      try {
        val value2: Int = value.toInt()
        setMemberIdVariable(value2)
        setRoleVariable(ROLE.MEMBER.value)
      } catch (e: NumberFormatException) {
        // Non-numeric ids leave the variables unchanged
      }
    }
  }


  fun setCustomVariable(position: Int, value: String?) {
    // Null or empty removes the entry, so the dimension is no longer sent.
    if (value.isNullOrEmpty()) {
      customVariableValues.remove(position)
    } else {
      value.let { customVariableValues[position] = it }
    }
  }

  fun setUserId(userId: String) {
    tracker?.setUserId(userId)
  }
}
