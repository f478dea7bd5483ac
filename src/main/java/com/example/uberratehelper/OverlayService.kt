/*
 * Owns the floating overlay window, a single TextView placed at the top-left corner of the screen.
 * The window is added in onCreate and removed in onDestroy. OverlayTouchListener handles dragging
 * and taps, and it is handed fresh Ref cells as its mutable state. Two of those cells, isDragging
 * and longPressFired, are also shared with the LongPressRunnable, so each side sees the other's
 * writes. onStartCommand repaints the text and background from an UPDATE intent's extras or resets
 * them on CLEAR. It leaves the view alone for any other action or a null intent.
 */
package com.example.uberratehelper

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.TextView
import app.rate.overlay.LongPressRunnable
import app.rate.overlay.OverlayTouchListener
import app.rate.overlay.Rating
import kotlin.jvm.internal.Ref

/**
 * Keeps the floating overlay on screen and shows the latest rated offer on it.
 */
class OverlayService : Service() {

    /**
     * Kept as a plain field; the tests read it to find the views added to this window manager.
     */
    @JvmField
    var windowManager: WindowManager? = null

    /**
     * Set at the end of onCreate; onStartCommand and onDestroy depend on onCreate having run
     * first.
     */
    private lateinit var overlayView: TextView

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        windowManager = wm
        // Inflated with no parent because the window manager becomes its parent; the layout's root
        // must be a TextView or the cast throws.
        val view = LayoutInflater.from(this).inflate(R.layout.overlay, null) as TextView
        // WRAP_CONTENT sizes the window to its text; FLAG_NOT_FOCUSABLE lets key input and focus
        // stay with the app underneath; TRANSLUCENT allows a partly transparent background.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        // With TOP|START, params.x and params.y are offsets from the top-left corner, which the
        // touch listener shifts when dragging; for example, a move from (10,10) to (40,50) gives
        // x=30, y=40.
        params.gravity = Gravity.TOP or Gravity.START
        val isDragging = Ref.BooleanRef()
        val longPressFired = Ref.BooleanRef()
        // The main-looper Handler is where the long-press runnable gets posted; scaledTouchSlop is
        // the movement allowance that still counts as holding still.
        view.setOnTouchListener(
            OverlayTouchListener(
                Ref.FloatRef(), Ref.FloatRef(), Ref.IntRef(), params, Ref.IntRef(), isDragging, longPressFired,
                Handler(Looper.getMainLooper()), LongPressRunnable(longPressFired, isDragging, this, view),
                this, view, ViewConfiguration.get(this).scaledTouchSlop
            )
        )
        wm.addView(view, params)
        overlayView = view
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart can deliver a null intent, which matches neither branch.
        when (intent?.action) {
            ACTION_UPDATE -> {
                // The verdict extra must be the exact name of a Rating constant; if it is missing,
                // !! throws, and if it is unknown, valueOf throws.
                val verdict = Rating.valueOf(intent.getStringExtra("extra_verdict")!!)
                // Missing numeric extras read as 0.0; the format resource places the verdict first
                // (e.g. "GOOD $12.50…") even though it is passed last.
                overlayView.text = getString(
                    R.string.overlay_offer,
                    intent.getDoubleExtra("extra_fare", 0.0),
                    intent.getDoubleExtra("extra_per_mile", 0.0),
                    intent.getDoubleExtra("extra_per_hour", 0.0),
                    intent.getDoubleExtra("extra_total_miles", 0.0),
                    intent.getDoubleExtra("extra_total_minutes", 0.0),
                    verdict.name
                )
                // As an expression, this when must cover every Rating constant, so adding one
                // breaks compilation here until it gets a color.
                overlayView.setBackgroundColor(getColor(when (verdict) {
                    Rating.GOOD -> R.color.rating_good
                    Rating.OK -> R.color.rating_ok
                    Rating.BAD -> R.color.rating_bad
                }))
            }
            ACTION_CLEAR -> {
                overlayView.setText(R.string.overlay_empty)
                overlayView.setBackgroundColor(getColor(R.color.overlay_empty))
            }
        }
        // Asks the system to recreate the service if it is killed, which is why a null intent is
        // possible above.
        return START_STICKY
    }

    override fun onDestroy() {
        // Removes the window so it does not outlive the service.
        windowManager?.removeView(overlayView)
        super.onDestroy()
    }

    /**
     * The actions are private, so senders outside this class must repeat the same literal strings.
     */
    private companion object {
        const val ACTION_UPDATE = "com.example.uberratehelper.action.UPDATE"
        const val ACTION_CLEAR = "com.example.uberratehelper.action.CLEAR"
    }
}
