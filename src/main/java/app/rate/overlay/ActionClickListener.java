/*
 * Opens one of four outside screens from the main activity when clicked, chosen by the fixed
 * action code given at construction. Code 0 opens accessibility settings, 1 the overlay permission
 * screen, and 2 a web page. Any other value, including negatives, opens the donation page.
 */
package app.rate.overlay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.example.uberratehelper.MainActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Context context;
        // 0: accessibility settings, 1: overlay permission, 2: website, otherwise: donation page
        switch (this.action) {
            case 0:
                context = this.activity;
                context.startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                return;
            case 1:
                context = this.activity;
                // The "package:" URI sends the overlay permission screen straight to this app's
                // own entry, so the user does not have to pick it from the full list of apps.
                context.startActivity(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName())));
                return;
            case 2:
                context = this.activity;
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app-home.example")));
                return;
            default:
                context = this.activity;
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.paypal.com/donate/?business=YOUR_PAYPAL_BUSINESS_ID&no_recurring=0&currency_code=USD")));
                return;
        }
    }
}
