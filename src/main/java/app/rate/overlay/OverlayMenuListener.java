/*
 * Handles choices from the overlay's popup menu. One item opens the external driver app, or shows
 * a toast if it is missing, and another opens this app's main activity. Known items return true to
 * mark the click as consumed, and any other id returns false.
 */
package app.rate.overlay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.example.uberratehelper.MainActivity;
import com.example.uberratehelper.OverlayService;

public final class OverlayMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final OverlayService service;

    public OverlayMenuListener(OverlayService overlayService) {
        this.service = overlayService;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case com.example.uberratehelper.R.id.action_open_uber_driver:
                // Try to open Uber Driver app
                PackageManager pm = service.getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, and in that case the toast is shown instead.
                Intent launchIntent = pm.getLaunchIntentForPackage("com.ubercab.driver");
                if (launchIntent != null) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // service, which has no task of its own for it to join.
                    launchIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(launchIntent);
                } else {
                    Toast.makeText(service, "Uber Driver app not found on this device", Toast.LENGTH_SHORT).show();
                }
                return true;
            case com.example.uberratehelper.R.id.action_open_main_app:
                Intent appIntent = new Intent(service, MainActivity.class);
                appIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(appIntent);
                return true;
            default:
                return false;
        }
    }
}
