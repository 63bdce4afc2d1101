/*
 * Click handler whose onClick does nothing; one shared object instance serves every caller.
 */
package com.selrazo.eceasy.dialog

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
