/*
 * Tests DialogQueue's slots, keyed by DgOrder. Enqueueing a dialog either shows it or holds it.
 * Dismissing the shown dialog brings up the next queued one, and dismissQueued frees a slot.
 * Dismiss listeners run from the main looper, so each dismissal idles the looper before anything
 * is asserted. clear runs before and after every test so that no queued dialog carries over into
 * the next test.
 */
package com.selrazo.eceasy.dialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Looper
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogQueueTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun dialog() = Dialog(activity)

    /** Dismiss listeners run from the main looper. */
    private fun close(dialog: Dialog) {
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This runs both before and after each test, so a failing test still leaves every slot empty.
     */
    @Before
    @After
    fun clear() {
        // Frees every DgOrder slot, whether or not a test used it.
        DgOrder.values().forEach { DialogQueue.dismissQueued(it) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun a_later_slot_waits_until_the_shown_dialog_is_dismissed() {
        val upgrade = dialog()
        val tips = dialog()
        DialogQueue.enqueue(DgOrder.UPGRADE, upgrade)
        // TIPS comes after UPGRADE, so it waits while UPGRADE shows.
        DialogQueue.enqueue(DgOrder.TIPS, tips)
        assertTrue(upgrade.isShowing)
        assertFalse(tips.isShowing)

        close(upgrade)
        assertTrue(tips.isShowing)
        // Closing the dialog frees its slot. The TIPS dialog still counts as queued while it
        // shows, so isQueued reports whether a slot is taken, not whether a dialog is waiting.
        assertFalse(DialogQueue.isQueued(DgOrder.UPGRADE, upgrade))
        assertTrue(DialogQueue.isQueued(DgOrder.TIPS, tips))
    }

    @Test
    fun an_earlier_slot_is_shown_on_top_and_the_first_stays_up() {
        val tips = dialog()
        val scheme = dialog()
        DialogQueue.enqueue(DgOrder.TIPS, tips)
        // USER_SCHEME ranks before TIPS, so it is shown at once over the tips dialog, which stays
        // up.
        DialogQueue.enqueue(DgOrder.USER_SCHEME, scheme)
        assertTrue(tips.isShowing)
        assertTrue(scheme.isShowing)

        close(scheme)
        assertTrue(tips.isShowing)
        close(tips)
        assertFalse(DialogQueue.isQueued(DgOrder.TIPS, tips))
    }

    @Test
    fun a_taken_slot_drops_the_newcomer_and_dismissQueued_frees_it() {
        val first = dialog()
        val second = dialog()
        val waiting = dialog()
        DialogQueue.enqueue(DgOrder.UPGRADE, first)
        // The UPGRADE slot is already taken, so this second dialog is dropped and never shown.
        DialogQueue.enqueue(DgOrder.UPGRADE, second)
        DialogQueue.enqueue(DgOrder.TIPS, waiting)
        assertFalse(second.isShowing)

        // Dismisses the first dialog and frees the UPGRADE slot. After idling, the waiting TIPS
        // dialog shows, and the dropped one stays hidden.
        DialogQueue.dismissQueued(DgOrder.UPGRADE)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(first.isShowing)
        assertTrue(waiting.isShowing)
        assertFalse(second.isShowing)
        // Only occupancy counts, and a null dialog is never queued.
        assertFalse(DialogQueue.isQueued(DgOrder.TIPS, null))
    }
}
