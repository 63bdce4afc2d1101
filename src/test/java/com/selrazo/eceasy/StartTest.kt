/*
 * Walks the app's start across two launches in one sandbox. Each hop reads the intent the current
 * activity started and builds the activity that intent names. The second splash goes straight to
 * the main screen, so whatever the first pass through the guide recorded is still there when the
 * second splash runs.
 */
package com.selrazo.eceasy

import android.app.Activity
import com.selrazo.eceasy.ui.GuideActivity
import com.selrazo.eceasy.ui.SplashActivity
import com.selrazo.eceasy.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The start: App, then the launcher SplashActivity; the guide on a first start, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Takes the next started intent, checks that its target is the expected class, and builds that
     * class with the same intent so its extras arrive.
     */
    private fun <T : Activity> next(from: Activity, expected: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(expected.name, intent.component!!.className)
        return Robolectric.buildActivity(expected, intent).setup().get()
    }

    @Test
    fun splashOpensTheGuideOnAFirstStartThenTheMainScreen() {
        assertEquals(App::class.java, RuntimeEnvironment.getApplication().javaClass)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Moves the main looper's clock 1.5 s ahead, so a delayed step that the splash posted can
        // run and start the next screen.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        val guide = next(splash, GuideActivity::class.java)
        guide.findViewById<android.view.View>(R.id.tv_begin).performClick()
        next(guide, MainActivity::class.java)

        // This is a second launch in the same sandbox, and this time no guide is expected.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        next(again, MainActivity::class.java)
    }
}
