/*
 * Checks how AccountStore keeps the login state: a token plus a user set through updateUserInfo,
 * both of which logout clears. wrap builds a UserWrapModel whose user has the given phone. This
 * lets the second test show that a user without a phone only updates terms_status and promote_auth
 * and leaves accountId null.
 */
package com.selrazo.eceasy.util

import com.selrazo.eceasy.model.UserModel
import com.selrazo.eceasy.model.UserWrapModel
import com.selrazo.eceasy.net.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountStoreTest {
    @Before fun setUp() = TestBackend.setUp()

    private fun wrap(phone: String?) = UserWrapModel().apply {
        terms_status = 1
        user = UserModel().apply { this.phone = phone; phone_code = "852"; hk01_user_id = "100001"; id = 1; promote_auth = 1 }
    }

    @Test fun aTokenAndTheUserMakeTheLoginStateAndLogoutClearsBoth() {
        // Before any token is set, the store gives the empty string, not null.
        assertEquals("", AccountStore.getToken())
        AccountStore.setToken("tk-1")
        AccountStore.updateUserInfo(wrap("91234567"))
        assertEquals("tk-1", AccountStore.getToken())
        // accountId is expected to be the wrapped user's string id "100001" from wrap, not the
        // numeric id 1.
        assertEquals("100001", AccountStore.getUserInfo().accountId)
        assertEquals("91234567", AccountStore.getUserInfo().userPhone)

        AccountStore.logout()
        assertEquals("", AccountStore.getToken())
        assertNull(AccountStore.getUserInfo().accountId)
    }

    @Test fun aUserWithoutPhoneUpdatesOnlyTermsAndPromotion() {
        AccountStore.updateUserInfo(wrap(null))
        val info = AccountStore.getUserInfo()
        assertEquals(1, info.terms_status)
        assertEquals(1, info.promote_auth)
        assertNull(info.accountId)
    }
}
