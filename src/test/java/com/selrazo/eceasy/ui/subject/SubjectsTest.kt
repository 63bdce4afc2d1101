package com.selrazo.eceasy.ui.subject

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.library.base.widget.ToolBarTitle
import com.selrazo.eceasy.R
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 34 (all specialties) and 35 (a specialty's doctors), each opened from an icon of the Doctors tab. */
@RunWith(RobolectricTestRunner::class)
class SubjectsTest {
    @Before fun setUp() = TestBackend.setUp()

    /** Taps row [position] of [list] once it is laid out. */
    private fun tap(list: RecyclerView, position: Int) {
        TestBackend.await { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The screen that the Doctors tab's icon [position] starts. */
    private fun icon(position: Int): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.selectFragment(1)
        val tab = main.doctorListFragment
        TestBackend.await { tab.view != null && tab.subjectAdapter?.itemCount == 2 }
        tap(tab.requireView().findViewById(R.id.recycler_view_subject), position)
        return shadowOf(main).nextStartedActivity
    }

    private fun title(a: Activity) = a.findViewById<ToolBarTitle>(R.id.toolbarTitle).tvTitle.text.toString()

    /** Job 34: the "All specialties" icon lists the ad's specialties by section; one opens its doctors. */
    @Test fun allSpecialtiesIconListsSectionsAndASpecialtyOpensItsDoctors() {
        val a = Robolectric.buildActivity(AllSubjectsActivity::class.java, icon(0)).setup().visible().get()
        TestBackend.await { a.singleAdapter.items.isNotEmpty() }
        assertEquals("Find a specialist", title(a))
        assertEquals(listOf("General Practice", "Paediatrics"), a.singleAdapter.items.map { it.name })
        assertEquals(listOf("Dermatology", "Orthopaedics"), a.allAdapter.items.map { it.name })
        assertEquals(listOf("Aesthetic Medicine"), a.medicalAdapter.items.map { it.name })
        assertEquals(listOf("Physiotherapy"), a.healthAdapter.items.map { it.name })
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_net_error).visibility)
        assertEquals(0, ShadowToast.shownToastCount()) // good answers show no failure

        tap(a.findViewById(R.id.recycler_view_single), 1)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(SubjectsActivity::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("intent_key_dataCode"))
        assertEquals("Paediatrics", next.getStringExtra("intent_key_name"))
    }

    /** Job 35: the "Skin" icon lists the Dermatology doctors; a consultation type narrows them within the specialty. */
    @Test fun specialtyListsItsDoctorsAndAConsultationTypeNarrowsThem() {
        val a = Robolectric.buildActivity(SubjectsActivity::class.java, icon(1)).setup().visible().get()
        fun names() = a.doctorListAdapter.items.map { it.doctor_name }.sorted()
        TestBackend.await { names() == listOf("Dr. Carmen Lee", "Dr. Grace Yip") }
        assertEquals("Dermatology", title(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_net_error).visibility)
        assertEquals(0, ShadowToast.shownToastCount()) // good answers show no failure

        a.findViewById<View>(R.id.tv_book_type).performClick()
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_ey_items_data), 1)
        TestBackend.await { names() == listOf("Dr. Carmen Lee") }
        assertEquals("3", a.searchCondition.specifiedCategoryDataCode)
    }
}
