/*
 * Watches accessibility events and records in DriverAppState whether the driver app's window is in
 * front. For that app's events it flattens the active window's node tree into one string. It then
 * parses the string with RatePatterns into a fare and one or two time-and-distance legs, which
 * become a TripData. Per-mile and per-hour rates are compared with targets from shared preferences
 * and sent with a Rating verdict to OverlayService as an UPDATE intent. When no trip is found, a
 * CLEAR intent is sent instead.
 */
package com.example.uberratehelper

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import app.rate.overlay.DriverAppState
import app.rate.overlay.Leg
import app.rate.overlay.RatePatterns
import app.rate.overlay.Rating
import app.rate.overlay.TripData

class UberAccessibilityService : AccessibilityService() {

    private var lastText: String? = null

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null) return
        val isUber = event.packageName?.toString() == "com.ubercab.driver"

        // Foreground status changes only on window-state events, and it is set before the package
        // filter, so switching to another app sets it to false.
        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            DriverAppState.inFront = isUber
        }

        if (!isUber) return

        val root = rootInActiveWindow ?: return
        val sb = StringBuilder()
        collectText(root, sb)
        root.recycle()

        val text = sb.toString()
        if (text.isBlank()) return
        // Skips reparsing when the flattened text equals the last processed text; lastText is
        // updated only for non-blank text from the driver app.
        if (text == lastText) return
        lastText = text

        var trip: TripData? = null
        val fareMatch = RatePatterns.pricePattern.find(text)
        if (fareMatch != null) {
            // A fare that doesn't parse as a number leaves trip null, which leads to the CLEAR
            // intent.
            val fare = fareMatch.groupValues[1].toDoubleOrNull()
            if (fare != null) {
                val matches = RatePatterns.tripPattern.findAll(text).toList()
                if (matches.isNotEmpty()) {
                    // Groups: hours, minutes, miles
                    val legs = matches.map { m ->
                        val hours = m.groupValues[1].toDoubleOrNull() ?: 0.0
                        val minutes = m.groupValues[2].toDoubleOrNull() ?: 0.0
                        val miles = m.groupValues[3].toDoubleOrNull() ?: 0.0
                        Leg(hours * 60 + minutes, miles)
                    }
                    // A leg followed by "total" already covers the whole trip
                    val totalIndex = matches.indexOfFirst { m ->
                        text.substring(m.range.last + 1, minOf(text.length, m.range.last + 16))
                            .trimStart()
                            .startsWith("total", ignoreCase = true)
                    }
                    // A leg followed by "total" wins. Otherwise, with two or more legs, the first
                    // fills the pickup fields, the second fills the trip fields, and any further
                    // legs are ignored. A single leg counts as the trip alone.
                    trip = when {
                        totalIndex >= 0 -> legs[totalIndex].let { TripData(fare, 0.0, 0.0, it.miles, it.minutes) }
                        legs.size >= 2 -> TripData(fare, legs[0].miles, legs[0].minutes, legs[1].miles, legs[1].minutes)
                        else -> TripData(fare, 0.0, 0.0, legs[0].miles, legs[0].minutes)
                    }
                }
            }
        }

        if (trip == null) {
            startService(Intent(this, OverlayService::class.java).apply {
                action = "com.example.uberratehelper.action.CLEAR"
            })
            return
        }

        val prefs = applicationContext.getSharedPreferences("uber_rate_helper_prefs", MODE_PRIVATE)
        val targetPerMile = prefs.getFloat("target_per_mile", 1.00f).toDouble()
        val targetPerHour = prefs.getFloat("target_per_hour", 25.00f).toDouble()

        val totalMiles = trip.pickupMiles + trip.tripMiles
        val totalMinutes = trip.pickupMinutes + trip.tripMinutes
        // Zero totals yield 0.0 rather than dividing by zero. Example: a fare of 12.0 over 8 miles
        // and 24 minutes gives 1.5 per mile and 12 / 0.4 = 30 per hour, both at or above the
        // defaults of 1.00 and 25.00, so the verdict is GOOD.
        val perMile = if (totalMiles > 0) trip.fare / totalMiles else 0.0
        val perHour = if (totalMinutes > 0) trip.fare / (totalMinutes / 60.0) else 0.0

        val mileOk = perMile >= targetPerMile
        val hourOk = perHour >= targetPerHour
        // Meeting exactly one of the two targets gives OK.
        val verdict = when {
            mileOk && hourOk -> Rating.GOOD
            !mileOk && !hourOk -> Rating.BAD
            else -> Rating.OK
        }

        startService(Intent(this, OverlayService::class.java).apply {
            action = "com.example.uberratehelper.action.UPDATE"
            putExtra("extra_fare", trip.fare)
            putExtra("extra_per_mile", perMile)
            putExtra("extra_per_hour", perHour)
            putExtra("extra_total_miles", totalMiles)
            putExtra("extra_total_minutes", totalMinutes)
            putExtra("extra_verdict", verdict.name)
        })
    }

    override fun onInterrupt() {}

    private companion object {
        /**
         * Walks the tree depth-first, appending each node's text and then its content description,
         * each followed by a space, with a parent before its children. Each child is recycled
         * after its subtree is read, and null children are skipped.
         */
        fun collectText(node: AccessibilityNodeInfo, sb: StringBuilder) {
            node.text?.let { sb.append(it).append(' ') }
            node.contentDescription?.let { sb.append(it).append(' ') }
            for (i in 0 until node.childCount) {
                val child = node.getChild(i) ?: continue
                collectText(child, sb)
                child.recycle()
            }
        }
    }
}
