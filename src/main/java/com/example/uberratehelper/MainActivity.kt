/*
 * Wires the settings screen and shows whether the app's accessibility service is on. The save
 * button gets a SaveRatesClickListener holding both rate inputs. The other four buttons each get
 * an ActionClickListener whose action code is the button's position in the list. The status text
 * is set in onResume rather than onCreate, so it is re-read each time the user comes back from the
 * system settings.
 */
package com.example.uberratehelper

import android.app.Activity
import android.content.ComponentName
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.rate.overlay.ActionClickListener
import app.rate.overlay.SaveRatesClickListener
import app.rate.overlay.yieldSplits

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requireViewById<View>(R.id.button_save).setOnClickListener(
            SaveRatesClickListener(requireViewById(R.id.input_per_mile), requireViewById(R.id.input_per_hour), this)
        )
        // Action codes of ActionClickListener, in the order of the buttons.
        listOf(R.id.button_accessibility, R.id.button_overlay, R.id.button_website, R.id.button_donate)
            .forEachIndexed { action, id -> requireViewById<View>(id).setOnClickListener(ActionClickListener(this, action)) }
    }

    override fun onResume() {
        super.onResume()
        // The setting lists the enabled services as flattened component names separated by ':'.
        val splitter = TextUtils.SimpleStringSplitter(':')
        // The setting can be null when it was never written, so the splitter gets an empty string
        // to work on instead.
        splitter.setString(Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: "")
        // The flattened form is package/full.class.Name, as in the test's expected entry; the
        // case-insensitive compare against each entry decides the status.
        val self = ComponentName(this, UberAccessibilityService::class.java).flattenToString()
        val enabled = yieldSplits(splitter).any { it.equals(self, ignoreCase = true) }
        requireViewById<TextView>(R.id.text_status).setText(if (enabled) R.string.status_on else R.string.status_off)
    }
}
