/*
 * Shows a doctor's experience text in one TextView. setExperience stores the text and writes it at
 * once if the view exists. loadData writes the stored text again, so the text appears whichever of
 * the two runs first.
 */
package com.selrazo.eceasy.ui.doctordetail

import android.os.Bundle
import android.widget.TextView
import com.selrazo.eceasy.R
import com.library.base.base.BaseFragment

class DoctorExperienceFragment : BaseFragment() {

    private var experienceText: String? = null

    fun setExperience(content: String?) {
        experienceText = content
        val textView = view?.findViewById<TextView>(R.id.tv_experience)
        textView?.text = content
    }

    override fun getLayoutId(): Int = R.layout.fragment_doctor_experience

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun initData() {}

    override fun loadData() {
        val textView = view?.findViewById<TextView>(R.id.tv_experience)
        textView?.text = experienceText
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onVisible() {
        super.onVisible()
    }
}
