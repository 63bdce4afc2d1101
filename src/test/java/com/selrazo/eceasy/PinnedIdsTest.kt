package com.selrazo.eceasy

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinnedIdsTest {
    /** The numeric ids of R$id.java keep their values in aapt's R, in the app's and the base library's package. */
    @Test
    fun viewIdsKeepTheirValues() {
        assertEquals(2131297175, R.id.tv_title)
        assertEquals(R.id.tv_title, com.library.base.R.id.tv_title)
    }
}
