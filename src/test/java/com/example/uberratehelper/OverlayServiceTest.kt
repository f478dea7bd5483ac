/*
 * Robolectric tests that create and start OverlayService and find its single window through the
 * shadow window manager. They then drive it with start intents, synthetic touch events and
 * main-looper time. They cover how offers are shown and cleared, the menu opened by a tap, and
 * dragging after a long press. DriverAppState is static, so a test that changes it sets it back.
 */
package com.example.uberratehelper

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.VibratorManager
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.TextView
import app.rate.overlay.DriverAppState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OverlayServiceTest {

    /**
     * create() runs onCreate, which adds the window; startCommand then runs onStartCommand once.
     */
    private val controller = Robolectric.buildService(OverlayService::class.java).create().startCommand(0, 1)
    private val service = controller.get()
    /**
     * single() below fails unless exactly one window was added.
     */
    private fun views() = Shadow.extract<ShadowWindowManagerImpl>(service.windowManager).views
    private val view = views().single() as TextView

    /**
     * Calls onStartCommand directly, so the intent's action is used as given.
     */
    private fun start(intent: Intent) = service.onStartCommand(intent, 0, 2)

    private fun background() = (view.background as ColorDrawable).color

    /**
     * Every event uses time 0; timing comes only from advancing the looper with idle.
     */
    private fun touch(action: Int, x: Float, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /**
     * Advances the main looper's clock and runs any posted runnables that are due, such as the
     * long-press runnable.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun updateShowsOfferAndClearEmptiesIt() {
        // Records the starting state, which CLEAR must restore.
        val empty = view.text.toString() to background()
        for ((verdict, color) in listOf("GOOD" to R.color.rating_good, "BAD" to R.color.rating_bad)) {
            start(Intent("com.example.uberratehelper.action.UPDATE")
                .putExtra("extra_fare", 12.5).putExtra("extra_per_mile", 1.39).putExtra("extra_per_hour", 34.09)
                .putExtra("extra_total_miles", 9.0).putExtra("extra_total_minutes", 22.0).putExtra("extra_verdict", verdict))
            // 1.39 and 34.09 are shown with two decimals, and 22.0 minutes is shown as 22.
            assertEquals("$verdict \$12.50\n\$1.39/mi \$34.09/hr\n9.0 mi 22 min", view.text.toString())
            assertEquals(service.getColor(color), background())
        }
        start(Intent("com.example.uberratehelper.action.CLEAR"))
        assertEquals(empty, view.text.toString() to background())

        // destroy runs onDestroy, which must remove the window.
        controller.destroy()
        assertTrue(views().isEmpty())
    }

    @Test
    fun tapOpensMenu() {
        // With the driver app not in front, the item that opens it must be visible.
        DriverAppState.inFront = false
        // A down and an up one pixel apart stay within the slop, so they count as a tap and open
        // the popup menu.
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 11f, 11f)
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        assertTrue(menu.findItem(R.id.action_open_uber_driver).isVisible)
        assertTrue(menu.findItem(R.id.action_open_main_app).isVisible)

        menu.performIdentifierAction(R.id.action_open_main_app, 0)
        val app = shadowOf(service.application)
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)

        // With no launcher activity for the driver package, a toast is shown; once one is
        // registered with a MAIN/LAUNCHER filter, the same item starts it.
        menu.performIdentifierAction(R.id.action_open_uber_driver, 0)
        assertEquals("Uber Driver app not found on this device", ShadowToast.getTextOfLatestToast())
        val driver = ComponentName("com.ubercab.driver", "com.ubercab.driver.Home")
        shadowOf(service.packageManager).apply {
            addActivityIfNotPresent(driver)
            addIntentFilterForActivity(driver, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        menu.performIdentifierAction(R.id.action_open_uber_driver, 0)
        assertEquals(driver, app.nextStartedActivity.component)

        DriverAppState.inFront = true
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 10f)
        // Reset before asserting so the static flag does not leak into other tests.
        DriverAppState.inFront = false
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.action_open_uber_driver).isVisible)
    }

    @Test
    fun longPressDragsTheOverlay() {
        val params = view.layoutParams as WindowManager.LayoutParams
        val timeout = ViewConfiguration.getLongPressTimeout().toLong()
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        // Waiting out the long-press timeout fires the runnable: a 35 ms vibration, then 200 ms
        // later the view is scaled to 1.2.
        idle(timeout)
        val vibrator = service.getSystemService(VibratorManager::class.java)!!.defaultVibrator
        assertEquals(35L, shadowOf(vibrator).milliseconds)
        idle(200)
        assertEquals(1.2f, view.scaleX, 0.001f)
        // A move of (30,40) from the down point shifts the window by the same amount.
        touch(MotionEvent.ACTION_MOVE, 40f, 50f)
        assertEquals(30 to 40, params.x to params.y)
        touch(MotionEvent.ACTION_UP, 40f, 50f)
        idle(200)
        assertEquals(1f, view.scaleX, 0.001f)
        // Releasing after a drag opens no menu, and the scale returns to 1.
        assertNull(ShadowPopupMenu.getLatestPopupMenu())

        // Moving past the slop before the timeout: no long press, so no drag.
        touch(MotionEvent.ACTION_DOWN, 40f, 50f)
        // A move of 100 px before the timeout is past the slop, so the long press never fires and
        // later moves leave the window where it was.
        touch(MotionEvent.ACTION_MOVE, 140f, 50f)
        idle(timeout)
        touch(MotionEvent.ACTION_MOVE, 200f, 50f)
        assertEquals(30 to 40, params.x to params.y)
        assertEquals(1f, view.scaleX, 0.001f)
    }
}
