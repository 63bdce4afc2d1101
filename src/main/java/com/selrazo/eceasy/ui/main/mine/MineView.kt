/*
 * Callbacks the presenter uses to hand loaded data to the screen, on top of LoadingView. Most
 * parameters are nullable, so each implementation must decide what an absent result does, whether
 * that is hiding, ignoring or clearing.
 */
package com.selrazo.eceasy.ui.main.mine

import com.selrazo.eceasy.model.MemberInfoModel
import com.selrazo.eceasy.model.MineItemModel
import com.selrazo.eceasy.model.SignInInfoModel
import com.selrazo.eceasy.model.SignInListModel
import com.selrazo.eceasy.model.UserInfoBean
import com.library.base.base.LoadingView

interface MineView : LoadingView {
    fun onUserInfoLoaded(userInfoBean: UserInfoBean)
    fun onSignInSuccess(result: Boolean?)
    fun showSignInDialog(signInListModel: SignInListModel?)
    fun showMineItems(data: List<MineItemModel>?)
    fun showSignInInfo(signInInfoModel: SignInInfoModel?)
    fun showMemberInfo(memberInfoModel: MemberInfoModel?)
}
