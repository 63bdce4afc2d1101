/*
 * Builds an explicit activity intent through chained setters and launches it with start. A set
 * target class always wins. Otherwise the target is loaded by name from the package and class
 * names and must be an Activity subclass. The intent must also resolve through PackageManager
 * before launch. Each failure along the way returns silently or prints a stack trace instead of
 * throwing.
 */
package com.library.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * IntentStarter 一个工具类，简单，模块化。
 *
 * IntentStarter.create()
 *         .setTargetClass(targetClass)
 *         .setAnimations(R.anim.right_enter, R.anim.left_exit)
 *         .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
 *                 | Intent.FLAG_ACTIVITY_SINGLE_TOP)
 *         .setExtras(bundle)
 *         .start(activity, -1);
 *
 */
class IntentStarter {

    /**
     * A single Intent is reused: setFlags and setExtras write into it when called, and startTarget
     * adds the component and, when needed, NEW_TASK.
     */
    private var intent = Intent()

    private var targetClass: Class<*>? = null
    private var className: String? = null
    private var packageName: String? = null

    /**
     * Animation resources, where 0 means unset; a transition is applied only when both are above
     * zero.
     */
    private var enterAnim: Int = 0
    private var exitAnim: Int = 0

    companion object {
        fun create(): IntentStarter {
            return IntentStarter()
        }
    }

    private fun startTarget(context: Context, isForResult: Boolean, requestCode: Int) {
        if (targetClass != null) {
            if(targetClass != null){
                intent.setClass(context,targetClass!!)
            }
        } else {
            // A leading dot is stripped and a package name longer than one character is prefixed.
            // Package com.app with class .ui.Main gives com.app.ui.Main. A resulting name shorter
            // than two characters aborts the start.
            var packageClassName = className
            if (packageClassName != null && packageClassName.startsWith(".")) {
                className = packageClassName.substring(1)
            }
            packageClassName = if (packageName?.length ?: 0 > 1)
                this.packageName + "." + className
            else
                className
            if (packageClassName?.length ?: 0 < 2) return

            try {
                val classObject: Class<*>
                if(packageClassName != null){
                    classObject = Class.forName(packageClassName)
                    if (!Activity::class.java.isAssignableFrom(classObject)) {
                        return
                    }
                    intent.setClass(context, classObject)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // queryIntentActivities with MATCH_DEFAULT_ONLY must find at least one activity; otherwise
        // a message is printed and nothing starts.
        if (!canResolve(context, intent)) {
            println("--------------no target Activity---------------")
            return
        }

        try {
            // A non-Activity context has no task of its own, so NEW_TASK is added.
            // startActivityForResult is used only from an Activity; from any other context the
            // request code is ignored.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (isForResult && context is Activity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }

            if (enterAnim > 0 && exitAnim > 0 && context is Activity) {
                context.overridePendingTransition(enterAnim, exitAnim)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun canResolve(context: Context, intent: Intent): Boolean {
        val packageManager = context.packageManager
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    fun setTargetClass(targetClass: Class<*>?): IntentStarter {
        this.targetClass = targetClass
        return this
    }

    fun setClassName(className: String?): IntentStarter {
        this.className = className
        return this
    }

    fun setAnimations(enterAnim: Int, exitAnim: Int): IntentStarter {
        this.enterAnim = enterAnim
        this.exitAnim = exitAnim
        return this
    }

    /**
     * A requestCode of -1 means a plain start; any other value asks for a result.
     */
    fun start(currentActivity: Context, requestCode: Int) {
        val isForResult = requestCode != -1
        startTarget(currentActivity, isForResult, requestCode)
    }

    /**
     * 简洁调用包名+类名
     * @param packageName    包名
     * @return IntentStarter
     */
    fun setPackageName(packageName: String?): IntentStarter {
        this.packageName = packageName
        return this
    }

    fun setExtras(extras: Bundle?): IntentStarter {
        if (extras != null) this.intent.putExtras(extras)
        return this
    }

    fun setFlags(flags: Int): IntentStarter {
        // Replaces every flag set so far instead of adding to them.
        this.intent.flags = flags
        return this
    }

}
