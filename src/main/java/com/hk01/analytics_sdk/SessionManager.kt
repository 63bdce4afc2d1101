package com.hk01.analytics_sdk

import java.util.Date
import java.util.UUID

object SessionManager {
  /**
   * These values apply until startNewSession; a null lastEventTime makes the first timeout check
   * only stamp the time.
   */
  private var sessionId = UUID.randomUUID().toString()
  private var sessionSeq = 1
  private var lastEventTime: Date? = null
  /**
   * Nothing removes listeners, so each addSessionListener call adds one more, including
   * duplicates.
   */
  private val listeners = mutableListOf<SessionListener>()

  /**
   * Callback interface for session lifecycle events managed by SessionManager.
   *
   * Implement this to perform cleanup or state resets when a session expires.
   *
   * Example:
   * ```
   * SessionManager.addSessionListener {
   *   // Clear temporary state (e.g., page title)
   * }
   * ```
   */
  fun interface SessionListener {
    fun onSessionExpired()
  }

  /**
   * Register a listener to receive session lifecycle callbacks.
   *
   * Listeners are invoked synchronously when a session expires, before the
   * new session is started, to allow resetting transient state tied to a
   * session boundary (e.g., clearing page titles).
   */
  fun addSessionListener(callback: SessionListener) {
    listeners.add(callback)
  }

  /**
   * Returns the current session identifier in UUID string format.
   *
   * Examples:
   * - "123e4567-e89b-12d3-a456-426614174000"
   */
  fun getSessionId(): String {
    return sessionId
  }

  /**
   * Returns the current sequence number within the session (starting from 1).
   *
   * Examples:
   * - First tracked event in a session → 1
   * - Second tracked event → 2
   */
  fun getSessionSeq(): Int {
    return sessionSeq
  }

  /**
   * Start a fresh session and reset all session bookkeeping.
   *
   * This sets the last event time to now, generates a new session ID, and
   * resets the sequence counter to 1. Use this to explicitly start a new
   * session or after the previous one expired.
   *
   * Example:
   * ```
   * // Manually start a new session
   * SessionManager.startNewSession()
   * ```
   */
  fun startNewSession() {
    lastEventTime = Date()
    sessionId = UUID.randomUUID().toString()
    sessionSeq = 1
  }

  /**
   * Manually set the current sequence counter within the session.
   *
   * Use this if you need to resume counting from a specific value.
   *
   * @param seq The sequence number to set.
   *
   * Example:
   * ```
   * // Resume sequence counting at 5 for continuity
   * SessionManager.setSessionSeq(5)
   * ```
   */
  fun setSessionSeq(seq: Int) {
    // No range check; trackEvent and trackPageView pass the current value plus one.
    sessionSeq = seq
  }

  /**
   * Manually override the last event time used for session timeout checks.
   *
   * Passing null will force the next call to `checkSessionTimeout()` to
   * initialize the last event time to the current time.
   *
   * Example:
   * ```
   * // Clear and allow timeout check to initialize
   * SessionManager.setLastEventTime(null)
   * ```
   */
  fun setLastEventTime(date: Date?) {
    lastEventTime = date
  }

  /**
   * Check if the current session has timed out due to inactivity.
   *
   * If no event time is stored yet, it is set to now. If the time elapsed
   * since the last tracked event exceeds 30 minutes, listeners are notified
   * and a new session is started. Otherwise the last event time is updated to now.
   * */
  fun checkSessionTimeout() {
    val currentTime = Date()

    if (lastEventTime == null) {
      setLastEventTime(currentTime)
    } else {
      val diff = currentTime.time - lastEventTime!!.time
      // 30 * 60 * 1000 = 1,800,000 ms; exactly 30 minutes still counts as the same session.
      if (diff > 30 * 60 * 1000) {
        // Listeners run before startNewSession, so they still see the expired session's id and
        // seq.
        listeners.forEach { it.onSessionExpired() }
        startNewSession()
      } else {
        // Each event in time slides the window, so a session ends only after 30 idle minutes.
        setLastEventTime(currentTime)
      }
    }
  }
}
