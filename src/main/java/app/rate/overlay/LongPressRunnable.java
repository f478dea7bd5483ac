/*
 * Runs once the long-press delay expires on the floating view. It sets the long-press and drag
 * flags, gives a 35 ms vibration and enlarges the view by 20 percent. The touch listener holds the
 * same flags, so after this runs its moves drag the window and the release is not treated as a
 * tap.
 */
package app.rate.overlay;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.View;

import com.example.uberratehelper.OverlayService;

import kotlin.jvm.internal.Ref;

public final class LongPressRunnable implements Runnable {
    /**
     * These are the same BooleanRef objects the touch listener holds, so what is written here is
     * read there.
     */
    public final Ref.BooleanRef longPressFired;
    public final Ref.BooleanRef isDragging;
    public final OverlayService service;
    public final View view;

    public LongPressRunnable(Ref.BooleanRef longPressFired, Ref.BooleanRef isDragging, OverlayService overlayService, View view) {
        this.longPressFired = longPressFired;
        this.isDragging = isDragging;
        this.service = overlayService;
        this.view = view;
    }

    @Override
    public final void run() {
        longPressFired.element = true;

        isDragging.element = true;
        // Haptic
        VibrationEffect effect = VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE);
        // From API level 31 the vibrator comes from VibratorManager, and older levels use the
        // single vibrator service. On either path, a missing service means the vibration is
        // skipped with no error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Object managerService = this.service.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            VibratorManager vm = managerService instanceof VibratorManager ? (VibratorManager) managerService : null;
            if (vm != null) {
                Vibrator vibrator = vm.getDefaultVibrator();
                if (vibrator != null) {
                    vibrator.vibrate(effect);
                }
            }
        } else {
            Object vibratorService = this.service.getSystemService(Context.VIBRATOR_SERVICE);
            Vibrator vibrator = vibratorService instanceof Vibrator ? (Vibrator) vibratorService : null;
            if (vibrator != null) {
                vibrator.vibrate(effect);
            }
        }

        // Visual feedback: scale up
        this.view.animate().scaleX(1.20f).scaleY(1.20f).setDuration(120).start();
    }
}
