package kotlinx.android.synthetic.main.fragment_doctor_clinic_item

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selrazo.eceasy.R

// Views of layout fragment_doctor_clinic_item, looked up on the fragment.
val Fragment.recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
