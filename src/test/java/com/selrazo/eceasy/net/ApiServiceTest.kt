/*
 * Calls ApiService's private joinIds through reflection. The ids are parsed as numbers, so "034"
 * comes back as "34". An empty or null list gives null. A non-numeric id throws
 * NumberFormatException, which reflection wraps in InvocationTargetException.
 */
package com.selrazo.eceasy.net

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.InvocationTargetException

@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {
    /**
     * The method is private, so it is looked up by its List parameter and made accessible.
     */
    private val joinIds = ApiService::class.java.getDeclaredMethod("joinIds", List::class.java).apply { isAccessible = true }

    /**
     * ApiService is passed as the receiver of the call.
     */
    private fun join(ids: List<String>?) = joinIds.invoke(ApiService, ids) as String?

    @Test fun joinIdsSendsTheIdsAsNumbersOrNullForNone() {
        assertEquals("12,34", join(listOf("12", "034")))
        assertNull(join(emptyList()))
        assertNull(join(null))
        // Method.invoke wraps what the method throws, so the original exception is found in the
        // cause.
        val e = runCatching { join(listOf("7", "x")) }.exceptionOrNull()
        assertTrue(e is InvocationTargetException && e.cause is NumberFormatException)
    }
}
