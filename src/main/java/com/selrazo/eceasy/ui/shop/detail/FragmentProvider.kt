/*
 * Wraps one Fragment as a function that always returns that instance.
 */
package com.selrazo.eceasy.ui.shop.detail

import androidx.fragment.app.Fragment

class FragmentProvider(private val thisViewModels: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return thisViewModels
    }

}
