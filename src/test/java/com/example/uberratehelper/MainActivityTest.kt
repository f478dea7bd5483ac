/*
 * Robolectric tests that use MainActivity only through its views. The save button stores both
 * targets in shared preferences, starts OverlayService and shows a toast. The four action buttons
 * start their intents in list order. The status text follows the accessibility setting each time
 * the activity resumes. Every test gets a fresh activity from the field initializers.
 */
package com.example.uberratehelper

import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() runs create, start and resume, so onResume has already read the setting once.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    private fun save(perMile: String, perHour: String) {
        activity.requireViewById<EditText>(R.id.input_per_mile).setText(perMile)
        activity.requireViewById<EditText>(R.id.input_per_hour).setText(perHour)
        activity.requireViewById<View>(R.id.button_save).performClick()
    }

    @Test
    fun saveStoresTargetsAndStartsOverlay() {
        // The file name and keys must match those written by SaveRatesClickListener.
        val prefs = activity.getSharedPreferences("uber_rate_helper_prefs", 0)
        save("1.5", "30")
        assertEquals(1.5f, prefs.getFloat("target_per_mile", 0f), 0f)
        assertEquals(30f, prefs.getFloat("target_per_hour", 0f), 0f)
        // nextStartedService removes the intent it returns, so each check sees only newer starts.
        assertEquals(OverlayService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())

        // Empty inputs store the defaults 1 per mile and 25 per hour instead of failing.
        save("", "")
        assertEquals(1f, prefs.getFloat("target_per_mile", 0f), 0f)
        assertEquals(25f, prefs.getFloat("target_per_hour", 0f), 0f)
    }

    @Test
    fun buttonsOpenTheirScreens() {
        val expected = listOf(
            Triple(R.id.button_accessibility, "android.settings.ACCESSIBILITY_SETTINGS", ""),
            Triple(R.id.button_overlay, "android.settings.action.MANAGE_OVERLAY_PERMISSION", "package:com.example.uberratehelper"),
            Triple(R.id.button_website, "android.intent.action.VIEW", "https://app-home.example"),
            Triple(R.id.button_donate, "android.intent.action.VIEW", "https://www.paypal.com/donate/"),
        )
        // Each click's intent is taken off the queue in turn; the list order must match the action
        // codes 0 to 3.
        for ((id, action, data) in expected) {
            activity.requireViewById<View>(id).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(action, started.action)
            // orEmpty covers the settings intent, which carries no data; the other entries only
            // need to match as a prefix.
            assertTrue(started.dataString.orEmpty().startsWith(data))
        }
    }

    @Test
    fun statusTellsWhetherServiceIsOn() {
        val status = activity.requireViewById<TextView>(R.id.text_status)
        val self = "com.example.uberratehelper/com.example.uberratehelper.UberAccessibilityService"
        // The service name sits between two other entries, so a match must come from a whole
        // entry, not just the start of the string.
        for ((setting, expected) in listOf("a.b/.One:c.d/.Two" to R.string.status_off, "a.b/.One:$self:c.d/.Two" to R.string.status_on)) {
            Settings.Secure.putString(activity.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, setting)
            // Pausing and then resuming runs onResume again, which re-reads the new setting.
            controller.pause().resume()
            assertEquals(activity.getString(expected), status.text.toString())
        }
    }
}
