/*
 * Tests FeedbackActivity built straight from an intent that carries doctorId. Fields are filled in
 * and the submit button is clicked, then the request bodies that TestBackend.feedback() records
 * are read back. Each test notes the count first, so only entries sent by the test itself are
 * counted.
 */
package com.selrazo.eceasy.ui.feedback

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @Before fun setUp() = TestBackend.setUp()

    private fun open(doctorId: Int) = Robolectric.buildActivity(FeedbackActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("doctorId", doctorId)).setup().get()

    /** Job 63: contact and content without images go straight to POST feedback with the doctor id; the screen closes. */
    @Test fun feedbackWithoutImagesReachesTheBackend() {
        val before = TestBackend.feedback().size
        val a = open(7)
        a.findViewById<EditText>(R.id.et_contact_style).setText("91234567")
        a.findViewById<EditText>(R.id.et_feed_back_content).setText("The clinic hours are out of date")
        a.findViewById<TextView>(R.id.tv_submit).performClick()
        TestBackend.await { TestBackend.feedback().size > before }
        // Parsed with fastjson; getString turns a numeric doctor_id into "7" too, so the check
        // holds whether the id goes out as a number or a string.
        val sent = com.alibaba.fastjson.JSON.parseObject(TestBackend.feedback().last())
        assertEquals("91234567", sent.getString("contact"))
        assertEquals("The clinic hours are out of date", sent.getString("content"))
        assertEquals("7", sent.getString("doctor_id"))
        // A successful send closes the screen, and no failure toast may have been shown on the
        // way.
        TestBackend.await { a.isFinishing }
        assertFalse(a.getString(R.string.operation_failure) in TestBackend.toasts())
    }

    /** Both fields are required: the submit button stays disabled and a forced click sends nothing. */
    @Test fun missingContentIsNotSent() {
        val before = TestBackend.feedback().size
        // doctorId 0 is passed here, so the screen has no doctor to attach.
        val a = open(0)
        a.findViewById<EditText>(R.id.et_contact_style).setText("91234567")
        a.findViewById<EditText>(R.id.et_feed_back_content).setText("")
        val submit = a.findViewById<TextView>(R.id.tv_submit)
        // With the content empty, the screen itself keeps submit disabled.
        assertFalse(submit.isEnabled)
        // performClick still calls a disabled view's click listener, so this checks that the
        // screen refuses to send, not just that the button is greyed out.
        submit.performClick()
        // Runs queued main work, so any send would already be recorded before the count is
        // compared.
        ShadowLooper.idleMainLooper()
        assertEquals(before, TestBackend.feedback().size)
        assertTrue(!a.isFinishing)
    }
}
