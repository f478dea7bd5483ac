package com.example.uberratehelper

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here: Robolectric launches MainActivity as the launcher does and this prints the
 * text or hint of each view on its screen. Not named like a test, so only `-Dtest=LaunchMain` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchMain {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // android.R.id.content holds the inflated layout, so the walk covers the activity's own
        // views.
        print(activity.requireViewById(android.R.id.content))
    }

    private fun print(view: View) {
        // Empty fields print their hint, so inputs still show what they ask for.
        if (view is TextView) println(view.text.ifEmpty { view.hint })
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
