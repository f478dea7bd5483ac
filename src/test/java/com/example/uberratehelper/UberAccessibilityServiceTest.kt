/*
 * Feeds UberAccessibilityService fake window trees, one event at a time. It checks which intent,
 * if any, the service sends to OverlayService and how DriverAppState changes. By default, screen()
 * reports a content change from the driver package. It returns the next started service, or null
 * when the event started nothing.
 */
package com.example.uberratehelper

import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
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

@RunWith(RobolectricTestRunner::class)
class UberAccessibilityServiceTest {

    /**
     * verdictWithTargets replaces this with a service set up after the new targets are written.
     */
    private var service = Robolectric.setupService(UberAccessibilityService::class.java)

    private fun node(text: String? = null, description: String? = null) =
        AccessibilityNodeInfo().apply { this.text = text; contentDescription = description }

    /** Shows the screen to the service with one event and returns what it sent the overlay, if anything. */
    private fun screen(vararg children: AccessibilityNodeInfo, pkg: String = "com.ubercab.driver",
                       type: Int = AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED): Intent? {
        val root = AccessibilityNodeInfo()
        children.forEach { shadowOf(root).addChild(it) }
        // The children become the active window's root content that the service reads.
        shadowOf(service).setRootInActiveWindow(root)
        service.onAccessibilityEvent(AccessibilityEvent(type).apply { packageName = pkg })
        // The returned intent is removed from the queue, so each call sees only what this event
        // sent.
        return shadowOf(service.application).nextStartedService
    }

    private fun verdictWithTargets(perMile: Float, perHour: Float): String? {
        service.getSharedPreferences("uber_rate_helper_prefs", 0).edit()
            .putFloat("target_per_mile", perMile).putFloat("target_per_hour", perHour).commit()
        service = Robolectric.setupService(UberAccessibilityService::class.java)
        // Pickup 1.2 mi in 4 mins plus trip 7.8 mi in 18 mins gives 9 mi and 22 min for a $12.50
        // fare: 1.39 per mile, 34.09 per hour.
        return screen(node("$12.50"), node("4 mins (1.2 mi)"), node("18 mins (7.8 mi)"))!!.getStringExtra("extra_verdict")
    }

    @Test
    fun offerWithPickupAndTripIsRated() {
        // The fare is read here from the content description rather than the text.
        val update = screen(node(description = "$12.50"), node("4 mins (1.2 mi)"), node("18 mins (7.8 mi)"))!!
        assertEquals(OverlayService::class.java.name, update.component!!.className)
        assertEquals("com.example.uberratehelper.action.UPDATE", update.action)
        assertEquals(12.5, update.getDoubleExtra("extra_fare", 0.0), 1e-9)
        assertEquals(9.0, update.getDoubleExtra("extra_total_miles", 0.0), 1e-9)
        assertEquals(22.0, update.getDoubleExtra("extra_total_minutes", 0.0), 1e-9)
        assertEquals(12.5 / 9, update.getDoubleExtra("extra_per_mile", 0.0), 1e-9)
        assertEquals(12.5 / (22 / 60.0), update.getDoubleExtra("extra_per_hour", 0.0), 1e-9)
        // With no targets saved, this offer rates GOOD.
        assertEquals("GOOD", update.getStringExtra("extra_verdict"))

        // 1.39 per mile is below 2 in both cases; 34.09 per hour meets 25, giving OK, but falls
        // short of 40, giving BAD.
        assertEquals("OK", verdictWithTargets(2f, 25f))
        assertEquals("BAD", verdictWithTargets(2f, 40f))
    }

    @Test
    fun totalLegIsTheWholeTrip() {
        // A leg marked total is taken as the whole trip: 40.2 mi and 65 min (1 hr 5 mins), with
        // the 0.8 mi pickup not added.
        val update = screen(node("$30.00"), node("3 mins (0.8 mi)"), node("1 hr 5 mins (40.2 mi) total"))!!
        assertEquals(40.2, update.getDoubleExtra("extra_total_miles", 0.0), 1e-9)
        assertEquals(65.0, update.getDoubleExtra("extra_total_minutes", 0.0), 1e-9)
        assertEquals(30 / 40.2, update.getDoubleExtra("extra_per_mile", 0.0), 1e-9)
    }

    @Test
    fun clearsRepeatsAndOtherApps() {
        val clear = "com.example.uberratehelper.action.CLEAR"
        // A leg without a fare sends CLEAR, and so does a fare without legs; repeating that same
        // screen sends nothing, and so does another package even with a full offer.
        assertEquals(clear, screen(node("18 mins (7.8 mi)"))!!.action)
        assertEquals(clear, screen(node("$12.50"))!!.action)
        assertNull(screen(node("$12.50")))
        assertNull(screen(node("$9.00"), node("18 mins (7.8 mi)"), pkg = "com.other"))

        // Only a window-state change sets inFront: true for the driver package, false for another
        // one; another package's content change leaves it as it is.
        screen(node("Online"), type = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        assertTrue(DriverAppState.inFront)
        screen(node("Home"), pkg = "com.other")
        assertTrue(DriverAppState.inFront)
        screen(node("Home"), pkg = "com.other", type = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        assertFalse(DriverAppState.inFront)
    }
}
