package com.selrazo.eceasy.ui.search

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.config.SubjectConfig
import com.selrazo.eceasy.dialog.DoctorSubjectDialog
import com.selrazo.eceasy.model.SearchConditionBean
import com.selrazo.eceasy.net.TestBackend
import com.selrazo.eceasy.ui.main.MainActivity
import com.selrazo.eceasy.widget.HomeSearchView
import com.selrazo.eceasy.widget.SearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 32 (advanced doctor search) and 33 (its results). */
@RunWith(RobolectricTestRunner::class)
class SearchDoctorTest {
    @Before fun setUp() = TestBackend.setUp()

    /** Taps row [position] of the list in the dialog shown last. */
    private fun pick(list: Int, position: Int) {
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(list)
        TestBackend.await { rows.findViewHolderForAdapterPosition(position) != null }
        rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Job 32: the Doctors tab's search bar opens the advanced search; a chosen specialty goes to the results screen. */
    @Test fun doctorsTabSearchBarOpensAdvancedSearchWhoseChoiceGoesToTheResults() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.selectFragment(1)
        val tab = main.doctorListFragment
        TestBackend.await { tab.view != null }
        tab.requireView().findViewById<HomeSearchView>(R.id.search_view).searchRootView.performClick()
        val screen = Robolectric.buildActivity(SearchDoctorActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible()
        val a = screen.get()
        val hospital = a.findViewById<View>(R.id.ll_select_private_hospital_or_medical_center)
        TestBackend.await { hospital.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.private_hospital_and_medical_center),
            a.findViewById<TextView>(R.id.tv_private_hospital_or_medical_center_label).text.toString())

        a.findViewById<View>(R.id.ll_doctor_subject).performClick()
        pick(R.id.subject, 0)
        assertEquals("General Practice", a.findViewById<TextView>(R.id.tv_doctor_subject).text.toString())
        a.findViewById<View>(R.id.tv_search).performClick()
        val results = shadowOf(a).nextStartedActivity
        assertEquals(SearchDoctorResultActivity::class.java.name, results.component!!.className)
        assertEquals("1", (results.getSerializableExtra("searchConditionBean") as SearchConditionBean).specifiedCategoryDataCode)
        assertEquals(listOf("General Practice"), results.getStringArrayListExtra("conditionTab"))
        // a picked medical centre; its tabs' fragments come back when the screen is recreated
        hospital.performClick()
        TestBackend.await { ShadowDialog.getLatestDialog().findViewById<View>(R.id.recycler_view) != null }
        pick(R.id.recycler_view, 0)
        assertEquals("Bay Medical Centre", a.findViewById<TextView>(R.id.tv_select_private_hospital_or_medical_center).text.toString())
        screen.recreate()
    }

    /** Job 32 before the config has come: the specialty row opens no list, and the app keeps running. */
    @Test fun specialtyRowBeforeTheConfigOpensNothing() {
        SubjectConfig::class.java.getDeclaredField("cachedSubjects").apply { isAccessible = true }.set(SubjectConfig, null)
        TestBackend.failing {
            val a = Robolectric.buildActivity(SearchDoctorActivity::class.java).setup().visible().get()
            a.findViewById<View>(R.id.ll_doctor_subject).performClick()
            assertTrue(ShadowDialog.getShownDialogs().none { it is DoctorSubjectDialog })
        }
    }

    /** Job 33: a typed name lists its doctors (no region or building chosen); a filter there narrows them, and closing hands the filters back. */
    @Test fun typedNameListsDoctorsThatAFilterNarrowsAndClosingHandsTheFiltersBack() {
        val a = Robolectric.buildActivity(SearchDoctorActivity::class.java).setup().visible().get()
        val input = a.findViewById<SearchView>(R.id.search_view).etInput
        input.setText("General")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val intent = shadowOf(a).nextStartedActivity
        val r = Robolectric.buildActivity(SearchDoctorResultActivity::class.java, intent).setup().visible().get()
        fun names() = r.doctorListAdapter.items.map { it.doctor_name }.sorted()
        TestBackend.await { names().size == 5 && SubjectConfig.getSubjects()?.firstOrNull()?.name == "General Practice" }
        assertEquals(View.GONE, r.findViewById<View>(R.id.tv_net_error).visibility)
        assertEquals(0, ShadowToast.shownToastCount()) // good answers show no failure

        // the results' own filter bar: "Paediatrics" (id 2) among the general practitioners
        r.findViewById<View>(R.id.tv_subject).performClick()
        pick(R.id.subject, 1)
        TestBackend.await { names() == listOf("Dr. Emily Ng", "Dr. Irene Kwok") }

        // the search box closes the results and the advanced search shows the filter chosen there
        r.findViewById<View>(R.id.btnSearch).performClick()
        assertTrue(r.isFinishing)
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, shadowOf(r).resultIntent)
        assertEquals("Paediatrics", a.findViewById<TextView>(R.id.tv_doctor_subject).text.toString())
    }
}
