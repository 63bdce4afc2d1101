/*
 * Signs in as a new test user and sets the user's age group on the server first. It then opens the
 * edit profile screen, picks a gender and an interest through its dialogs, saves, and reads the
 * profile back from the server. The wait before the taps needs both the age text filled in from
 * the server and a non-empty stored interest list, so that the interest dialog has options to
 * show. The last assertion compares gender, age group, first interest id and partition id as one
 * list.
 */
package com.selrazo.eceasy.ui.user

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.UserInterestConfig
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.util.AccountStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 55: edit profile for a user with no region; the gender and interest chosen are what the server keeps. */
@RunWith(RobolectricTestRunner::class)
class UserEditInfoActivityTest {
    // The interest options as on a first start: none until GET user/like answers.
    @Before fun setUp() { TestBackend.setUp(); UserInterestConfig.saveUserInterests(emptyList()) }
    /**
     * Clears the token after the test so later tests start signed out.
     */
    @After fun tearDown() = AccountStore.setToken("")

    @Test fun chosenGenderAndInterestAreSaved() {
        val token = TestBackend.login("93000055").also { AccountStore.setToken(it) }
        // Age group 3 is stored on the server; the line below expects the screen to show entry 2
        // of the zero-based ages array for it.
        TestBackend.api("PUT", "user/personal-update", token, """{"age_group":3}""")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserEditInfoActivity.start(host)
        val a = Robolectric.buildActivity(UserEditInfoActivity::class.java, shadowOf(host).nextStartedActivity).setup().visible().get()
        val age = a.findViewById<TextView>(R.id.text_user_age)
        TestBackend.await { age.text.toString() == a.resources.getStringArray(R.array.ages)[2] && UserInterestConfig.getUserInterests()!!.isNotEmpty() }

        a.findViewById<View>(R.id.text_user_sex).performClick()
        // In the gender dialog, second_layout is chosen and confirmed; the gender read back at the
        // end is expected to be 2.
        ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.second_layout).performClick(); findViewById<View>(R.id.confirm).performClick() }
        a.findViewById<View>(R.id.text_user_like).performClick()
        val interests = ShadowDialog.getLatestDialog()
        val list = interests.findViewById<RecyclerView>(R.id.rl_ey_items_data)
        // The dialog's list gets an exact 1080 by 1920 size and a layout so that row 3 has a view
        // holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // Massage
        interests.findViewById<View>(R.id.confirm_btn).performClick()
        assertEquals("Massage", a.findViewById<TextView>(R.id.text_user_like).text.toString())
        a.findViewById<View>(R.id.tv_save).performClick()
        TestBackend.await { a.isFinishing }

        val info = TestBackend.api("GET", "user/personal-info", token).getJSONObject("data")
        // Expected: gender 2 from the dialog, age group 3 kept from the earlier update, interest
        // id 4 for the chosen row, and partition id 0 for a user with no region.
        assertEquals(listOf(2, 3, 4, 0), listOf(info.getInt("gender"), info.getInt("age_group"),
            info.getJSONArray("likes").getJSONObject(0).getInt("id"), info.getJSONObject("partition").getInt("id")))
    }
}
