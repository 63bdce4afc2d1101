package com.selrazo.eceasy

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubs.backend.BackendServer
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/**
 * The start: does the host's part only. Android creates the manifest's Application (App), then the launcher activity;
 * each activity that the app starts next is created in turn. For each screen it prints the activity and the texts it
 * shows, and writes target/screen-N-Name.png. Run by `mvn -Pstart test -DskipTests` (StartApp), not by surefire.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppSession {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        println("APPLICATION: ${app.javaClass.name}")
        com.selrazo.eceasy.net.TestBackend.online()
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java) // the manifest's provider, as Android creates it
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var intent: Intent? = launch
        var n = 0
        while (intent != null && n < 5) {
            if (intent.component == null) { println("LEAVES THE APP: $intent"); break }
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            ShadowLooper.idleMainLooper()
            show(activity, ++n)
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            intent = shadowOf(activity).nextStartedActivity
            if (intent == null) intent = next(activity)
        }
    }

    /** A person's next step where a screen waits for one: the guide's "begin". */
    private fun next(activity: Activity): Intent? {
        val begin = activity.findViewById<View>(R.id.tv_begin) ?: return null
        begin.performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(activity).nextStartedActivity
    }

    companion object {
        fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
            if (view.visibility != View.VISIBLE) return out
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
            return out
        }

        fun show(activity: Activity, n: Int) {
            val root = activity.window.decorView
            println("SCREEN $n: ${activity.javaClass.name}")
            println("  texts: ${texts(root)}")
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screen-$n-${activity.javaClass.simpleName}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  picture: ${file.path}")
        }
    }
}

object StartApp {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = BackendListener.start() as BackendServer
        println("BACKEND: ${server.baseUrl()}")
        val result = JUnitCore.runClasses(AppSession::class.java)
        result.failures.forEach { println(it.trace) }
        server.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
