/*
 * Helper built from an AppCompatActivity, exposing a release() call.
 */
package com.selrazo.eceasy.base

import androidx.appcompat.app.AppCompatActivity

/**
 * 辅助activity类
 * */
internal class ActivityHelper(activity: AppCompatActivity) {

    fun release() {
    }
}
