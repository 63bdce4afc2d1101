/*
 * Shows subject categories in four grid sections (general, single specialist, medical beauty,
 * health) and opens SubjectsActivity when a subject is tapped. initObjects reads an optional ad
 * content id from the launch extras. initData then builds the four grids, wires their clicks and
 * asks the presenter to load. An id leads to loadSpecialties and its showSpecialties callback; no
 * id leads to loadSubjects and showSubjects, which reads the lists held in SubjectConfig. Each
 * section's LinearLayout is hidden when its list is empty, and dismissLoading shows the network
 * error text only when all four adapters are empty.
 */
package com.selrazo.eceasy.ui.subject

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R
import com.selrazo.eceasy.analytics.AnalyticsItemType
import com.selrazo.eceasy.analytics.AnalyticsScreen
import com.selrazo.eceasy.analytics.AnalyticsTracker
import com.selrazo.eceasy.analytics.TrackParams
import com.selrazo.eceasy.base.BaseActivity
import com.selrazo.eceasy.config.SubjectConfig
import com.selrazo.eceasy.model.DoctorSubjectItemModel
import com.selrazo.eceasy.model.ListSpecialtyModel
import com.selrazo.eceasy.ui.main.MainActivity
import com.library.base.base.BaseRecyclerAdapter
import com.library.base.utils.Navigator
import com.library.base.utils.ScreenUtils
import com.library.base.widget.ToolBarTitle

class AllSubjectsActivity : BaseActivity<SpecialtyPresenter>(), SpecialtyView {
    /**
     * These four adapters are assigned only in initData; dismissLoading and the show callbacks
     * read them, so those must not run before initData or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var allAdapter: SubjectAdapter
    lateinit var singleAdapter: SubjectAdapter
    lateinit var medicalAdapter: SubjectAdapter
    lateinit var healthAdapter: SubjectAdapter


    /**
     * Empty means no ad content and selects the loadSubjects path; a non-empty value must parse as
     * an Int because initData calls toInt on it.
     */
    private var adContentId = ""

    override fun getLayoutId(): Int = R.layout.activity_all_subjects

    override fun initObjects() {
        val bundle = intent.extras
        // The default keeps the field an empty string when the key is absent, so a plain start
        // without extras behaves like launch with no ad content id.
        if (bundle != null) adContentId = bundle.getString("adContentId", "")
    }

    override fun initData(savedInstanceState: Bundle?) {
        val toolbarTitle = findViewById<ToolBarTitle>(R.id.toolbarTitle)
        toolbarTitle.setViewLineVisible(true)

        // Converted once to pixels and shared by all four grids, so every section gets the same
        // vertical gap.
        val spacing = ScreenUtils.dpToPx(16f)

        val recyclerViewAll = findViewById<RecyclerView>(R.id.recycler_view_all)
        setupRecyclerView(recyclerViewAll, spacing)

        val recyclerViewSingleSubject = findViewById<RecyclerView>(R.id.recycler_view_single)
        setupRecyclerView(recyclerViewSingleSubject, spacing)

        val recyclerViewMedicalSubjects = findViewById<RecyclerView>(R.id.recycler_view_medical_beauty)
        setupRecyclerView(recyclerViewMedicalSubjects, spacing)

        val recyclerViewHealthSubjects = findViewById<RecyclerView>(R.id.recycler_view_health)
        setupRecyclerView(recyclerViewHealthSubjects, spacing)

        allAdapter = SubjectAdapter(activity)
        recyclerViewAll.adapter = allAdapter
        allAdapter.setItemClickListener(
            object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val subjectModels = allAdapter.itemList
                    // Only positions inside the current list launch and track; a position at or
                    // past the list size is ignored instead of indexing out of range.
                    if (subjectModels.size > position) {
                        val subjectModel = subjectModels[position]
                        SubjectsActivity.launcher.launch(activity, subjectModel.id, subjectModel.name)

                        // The general and specialist sections both report the same screen and item
                        // type, told apart only by the itemPosition label.
                        AnalyticsTracker.trackClick(
                            AnalyticsScreen.all_specialty,
                            itemType = AnalyticsItemType.doctor_category,
                            itemId = subjectModel.id,
                            itemPosition = "general"
                        )
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {}
            }
        )

        singleAdapter = SubjectAdapter(activity)
        recyclerViewSingleSubject.adapter = singleAdapter
        singleAdapter.setItemClickListener(
            object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val subjectModels = singleAdapter.itemList
                    if (subjectModels.size > position) {
                        val subjectModel = subjectModels[position]
                        SubjectsActivity.launcher.launch(activity, subjectModel.id, subjectModel.name)

                        AnalyticsTracker.trackClick(
                            AnalyticsScreen.all_specialty,
                            itemType = AnalyticsItemType.doctor_category,
                            itemId = subjectModel.id,
                            itemPosition = "specialist"
                        )
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {}
            }
        )

        // The medical beauty and health sections launch SubjectsActivity the same way but send no
        // analytics click.
        medicalAdapter = SubjectAdapter(activity)
        recyclerViewMedicalSubjects.adapter = medicalAdapter
        medicalAdapter.setItemClickListener(
            object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val subjectModels = medicalAdapter.itemList
                    if (subjectModels.size > position) {
                        val subjectModel = subjectModels[position]
                        SubjectsActivity.launcher.launch(activity, subjectModel.id, subjectModel.name)
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {}
            }
        )

        healthAdapter = SubjectAdapter(activity)
        recyclerViewHealthSubjects.adapter = healthAdapter
        healthAdapter.setItemClickListener(
            object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val subjectModels = healthAdapter.itemList
                    if (subjectModels.size > position) {
                        val subjectModel = subjectModels[position]
                        SubjectsActivity.launcher.launch(activity, subjectModel.id, subjectModel.name)
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {}
            }
        )

        // Picks the data source: for example adContentId "12" calls loadSpecialties(12), while ""
        // calls loadSubjects(); a non-numeric id makes toInt throw NumberFormatException.
        if (TextUtils.isEmpty(adContentId)) {
            // With a null presenter neither load runs, no show callback arrives and the grids stay
            // empty.
            presenter?.loadSubjects()
        } else {
            presenter?.loadSpecialties(adContentId.toInt())
        }
    }

    private fun setupRecyclerView(recyclerView: RecyclerView, spacing: Int) {
        // Four items per row in every section.
        recyclerView.layoutManager = GridLayoutManager(activity, 4)
        // Each grid gets its own decoration instance built from the shared spacing value.
        recyclerView.addItemDecoration(SpacingItemDecoration(spacing))
    }

    override fun initListeners() {}

    override fun getAnalyticsPage(): TrackParams {
        return TrackParams(AnalyticsScreen.all_specialty)
    }

    /**
     * The error text appears after loading ends only if every one of the four adapters holds no
     * items; one non-empty section is enough to keep it hidden.
     */
    override fun dismissLoading() {
        super.dismissLoading()
        if (allAdapter.items.isEmpty() && singleAdapter.items.isEmpty() && medicalAdapter.items.isEmpty() && healthAdapter.items.isEmpty()) {
            findViewById<TextView>(R.id.tv_net_error).visibility = View.VISIBLE
        }
    }

    override fun showSpecialties(listSpecialtyModel: ListSpecialtyModel?) {
        // The error text is hidden before the null check, so a null model still clears it and
        // leaves the sections as they were.
        findViewById<TextView>(R.id.tv_net_error).visibility = View.GONE
        if (listSpecialtyModel != null) {
            // sortData runs before any list or the title is read, so the adapters receive the
            // lists as that call leaves them.
            listSpecialtyModel.sortData()
            val toolbarTitle = findViewById<ToolBarTitle>(R.id.toolbarTitle)
            toolbarTitle.setViewTitle(listSpecialtyModel.getTitle())

            // For each of the four lists, a non-empty list shows its section and adds its items;
            // an empty list hides the whole section, header included.
            if (listSpecialtyModel.allList.size > 0) {
                findViewById<LinearLayout?>(R.id.ll_all).visibility = View.VISIBLE
                allAdapter.appendItems(listSpecialtyModel.allList)
            } else {
                findViewById<LinearLayout?>(R.id.ll_all).visibility = View.GONE
            }

            if (listSpecialtyModel.singleList.size > 0) {
                findViewById<LinearLayout?>(R.id.ll_single).visibility = View.VISIBLE
                singleAdapter.appendItems(listSpecialtyModel.singleList)
            } else {
                findViewById<LinearLayout?>(R.id.ll_single).visibility = View.GONE
            }

            if (listSpecialtyModel.medicalList.size > 0) {
                findViewById<LinearLayout?>(R.id.ll_medical_beauty).visibility = View.VISIBLE
                medicalAdapter.appendItems(listSpecialtyModel.medicalList)
            } else {
                findViewById<LinearLayout?>(R.id.ll_medical_beauty).visibility = View.GONE
            }

            if (listSpecialtyModel.healthList.size > 0) {
                findViewById<LinearLayout?>(R.id.ll_health).visibility = View.VISIBLE
                healthAdapter.appendItems(listSpecialtyModel.healthList)
            } else {
                findViewById<LinearLayout?>(R.id.ll_health).visibility = View.GONE
            }
        }
    }

    /**
     * The subjectModels argument is not read; the sections come from SubjectConfig, with type2
     * feeding the general grid, type1 the specialist grid, type3 medical beauty and type4 health.
     */
    override fun showSubjects(subjectModels: List<DoctorSubjectItemModel>?) {
        findViewById<TextView>(R.id.tv_net_error).visibility = View.GONE
        // An empty SubjectConfig list hides its section, so if all four are empty every section is
        // gone and only dismissLoading can show the error text.
        if (SubjectConfig.type2Subjects.size > 0) {
            findViewById<LinearLayout?>(R.id.ll_all).visibility = View.VISIBLE
            allAdapter.appendItems(SubjectConfig.type2Subjects)
        } else {
            findViewById<LinearLayout?>(R.id.ll_all).visibility = View.GONE
        }

        if (SubjectConfig.type1Subjects.size > 0) {
            findViewById<LinearLayout?>(R.id.ll_single).visibility = View.VISIBLE
            singleAdapter.appendItems(SubjectConfig.type1Subjects)
        } else {
            findViewById<LinearLayout?>(R.id.ll_single).visibility = View.GONE
        }

        if (SubjectConfig.type3Subjects.size > 0) {
            findViewById<LinearLayout?>(R.id.ll_medical_beauty).visibility = View.VISIBLE
            medicalAdapter.appendItems(SubjectConfig.type3Subjects)
        } else {
            findViewById<LinearLayout?>(R.id.ll_medical_beauty).visibility = View.GONE
        }

        if (SubjectConfig.type4Subjects.size > 0) {
            findViewById<LinearLayout?>(R.id.ll_health).visibility = View.VISIBLE
            healthAdapter.appendItems(SubjectConfig.type4Subjects)
        } else {
            findViewById<LinearLayout?>(R.id.ll_health).visibility = View.GONE
        }
    }

    /**
     * Sets only the top offset, so every item, including the first row, gets the spacing above it,
     * and columns get no horizontal gap from this decoration.
     */
    class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = spacing
        }
    }


    /**
     * The companion is named launcher, so callers write
     * AllSubjectsActivity.launcher.launch(context, ...), the same form this class uses for
     * SubjectsActivity.
     */
    companion object launcher {
        // backToMain opens the screen on top of MainActivity instead of passing an ad content id
        fun launch(context: Context, backToMain: Boolean = false, adContentId: String = "") {
            if (backToMain) {
                // No bundle is passed on this path, so any adContentId argument is dropped and the
                // screen always loads through loadSubjects.
                Navigator.startActivityClearTop(
                    context,
                    AllSubjectsActivity::class.java,
                    source = MainActivity::class.java
                )
            } else {
                // The key is always written, even as the default empty string, which initObjects
                // reads back and treats as no ad content.
                val params = Bundle().apply {
                    putString("adContentId", adContentId)
                }
                Navigator.startActivityWithAnimation(
                    context,
                    AllSubjectsActivity::class.java,
                    bundle = params
                )
            }
        }
    }
}
