/*
 * Lets one touch listener drag, long-press and tap the floating overlay view. On down it records
 * the raw touch point and the window position, then schedules the long-press runnable. A move past
 * the touch slop before that runnable fires cancels it, so that gesture never drags. After it
 * fires, moves shift the window by the finger's offset, and the release scales the view back. A
 * release (not a cancel) within the slop with no long press opens the popup menu. Gesture state
 * lives in Ref holders shared with the runnable.
 */
package app.rate.overlay;

import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.PopupMenu;

import com.example.uberratehelper.OverlayService;

import kotlin.jvm.internal.Ref;

public final class OverlayTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    /**
     * The window position captured at down; each move is applied as an offset from it, so movement
     * is not added up step by step.
     */
    public final Ref.IntRef startParamX;
    public final WindowManager.LayoutParams params;
    public final Ref.IntRef startParamY;
    public final Ref.BooleanRef isDragging;
    public final Ref.BooleanRef longPressFired;
    public final Handler longPressHandler;
    public final Runnable longPressRunnable;
    public final OverlayService service;
    public final View view;
    public final int touchSlop;

    public OverlayTouchListener(Ref.FloatRef downX, Ref.FloatRef downY, Ref.IntRef startParamX, WindowManager.LayoutParams layoutParams, Ref.IntRef startParamY, Ref.BooleanRef isDragging, Ref.BooleanRef longPressFired, Handler handler, LongPressRunnable runnable, OverlayService overlayService, View view, int touchSlop) {
        this.downX = downX;
        this.downY = downY;
        this.startParamX = startParamX;
        this.params = layoutParams;
        this.startParamY = startParamY;
        this.isDragging = isDragging;
        this.longPressFired = longPressFired;
        this.longPressHandler = handler;
        this.longPressRunnable = runnable;
        this.service = overlayService;
        this.view = view;
        this.touchSlop = touchSlop;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX.element = event.getRawX();
                downY.element = event.getRawY();
                startParamX.element = params.x;
                startParamY.element = params.y;
                longPressFired.element = false;
                isDragging.element = false;
                // Start the long-press timer
                longPressHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Removing it first keeps a pending long press from firing after the finger has
                // already lifted.
                longPressHandler.removeCallbacks(longPressRunnable);
                float dx = event.getRawX() - downX.element;
                float dy = event.getRawY() - downY.element;

                // A release (not a cancel) within the touch slop and without a long press counts as a tap
                boolean wasClick = event.getAction() == MotionEvent.ACTION_UP && !longPressFired.element &&
                        Math.abs(dx) <= this.touchSlop &&
                        Math.abs(dy) <= this.touchSlop;

                // Only a drag enlarged the view, so only then is it scaled back to 1.0.
                if (isDragging.element) {
                    this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
                }
                isDragging.element = false;

                // Show popup menu on tap
                if (wasClick) {
                    PopupMenu popup = new PopupMenu(service, this.view);
                    popup.getMenuInflater().inflate(com.example.uberratehelper.R.menu.overlay_actions, popup.getMenu());
                    MenuItem uberItem = popup.getMenu().findItem(com.example.uberratehelper.R.id.action_open_uber_driver);
                    if (uberItem != null) {
                        // The open-driver-app item is shown only when DriverAppState.inFront is false.
                        uberItem.setVisible(!DriverAppState.inFront);
                    }
                    popup.setOnMenuItemClickListener(new OverlayMenuListener(service));
                    popup.show();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = (event.getRawX() - downX.element);
                float dy = (event.getRawY() - downY.element);

                if (isDragging.element) {
                    // Example: down at raw (100, 200) with the window at (10, 20), then a move to
                    // (130, 190), puts the window at (40, 10). Float offsets are truncated toward
                    // zero.
                    params.x = startParamX.element + (int) dx;
                    params.y = startParamY.element + (int) dy;
                    ViewManager wm = service.windowManager;
                    // If the service's windowManager is null, the new position is stored in params
                    // but not applied to the view.
                    if (wm != null) {
                        wm.updateViewLayout(this.view, params);
                    }
                } else {
                    if (Math.abs(dx) > this.touchSlop || Math.abs(dy) > this.touchSlop) {
                        longPressHandler.removeCallbacks(longPressRunnable);
                    }
                }
                break;
            }
            default:
                // Other actions, such as extra pointers, return false, so the event is not
                // consumed.
                return false;
        }
        return true;
    }
}
