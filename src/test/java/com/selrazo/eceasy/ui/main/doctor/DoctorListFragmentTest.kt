/*
 * Opens MainActivity on tab 1, waits until the doctor list holds ten entries and the subject list
 * has loaded, then drives the specialty dialog and a list row through their views. The filter is
 * judged by the adapter's names and the search condition's code, and the click by the started
 * intent. tearDown resets the static DoctorDetailActivity.currentDataCode after every test.
 */
package com.selrazo.eceasy.ui.main.doctor

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.SubjectConfig
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.doctordetail.DoctorDetailActivity
import com.selrazo.eceasy.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 30: the Doctors tab lists the doctors, a filter narrows the list, and a card opens the doctor page. */
@RunWith(RobolectricTestRunner::class)
class DoctorListFragmentTest {
    @Before fun setUp() = TestBackend.setUp()
    @After fun tearDown() { DoctorDetailActivity.currentDataCode = null }

    /**
     * Sorting makes the comparison ignore the order in which the server lists doctors.
     */
    private fun names(f: DoctorListFragment) = f.doctorListFragAdapter.items.map { it.doctor_name }.sorted()

    @Test fun doctorsTabListsFiltersBySpecialtyAndOpensACard() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.selectFragment(1)
        val f = main.doctorListFragment
        // runCatching treats any exception from reading the adapter before the fragment has set it
        // up as not loaded yet.
        TestBackend.await { f.view != null && runCatching { f.doctorListFragAdapter.items.size == 10 }.getOrDefault(false)
            && SubjectConfig.getSubjects()?.firstOrNull()?.name == "General Practice" }
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.view_select_option).visibility)
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.tv_net_error).visibility)
        assertEquals(0, ShadowToast.shownToastCount()) // good answers show no failure

        // the specialty filter: "Dermatology" (id 3) keeps its two doctors
        f.requireView().findViewById<View>(R.id.tv_subject).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val rows = dialog.findViewById<RecyclerView>(R.id.subject)
        // Dialog rows exist only once laid out, so the holder at position 2 is awaited before it
        // is clicked.
        TestBackend.await { rows.findViewHolderForAdapterPosition(2) != null }
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        TestBackend.await { names(f) == listOf("Dr. Carmen Lee", "Dr. Grace Yip") }
        // The chosen row's id is kept as a string code in the search condition.
        assertEquals("3", f.searchCondition.specifiedCategoryDataCode)

        // a card opens that doctor's page
        val list = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        TestBackend.await { list.findViewHolderForAdapterPosition(0) != null }
        // Read before the click, so its doctor_code can be matched with the intent extra.
        val first = f.doctorListFragAdapter.items[0]
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(DoctorDetailActivity::class.java.name, page.component!!.className)
        assertEquals(first.doctor_code, page.getStringExtra("intent_key_dataCode"))
    }
}
