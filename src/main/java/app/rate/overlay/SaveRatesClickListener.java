/*
 * On click, reads the per-mile and per-hour targets typed into the main activity and stores them
 * in private shared preferences. It then starts the overlay service and shows a short "Saved"
 * toast.
 */
package app.rate.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.uberratehelper.MainActivity;
import com.example.uberratehelper.OverlayService;

import kotlin.text.StringsKt;

public final class SaveRatesClickListener implements View.OnClickListener {
    public final EditText perMileInput;
    public final EditText perHourInput;
    public final MainActivity activity;

    public SaveRatesClickListener(EditText perMileInput, EditText perHourInput, MainActivity activity) {
        this.perMileInput = perMileInput;
        this.perHourInput = perHourInput;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity;
        EditText mileInput = this.perMileInput;
        EditText hourInput = this.perHourInput;
        mainActivity = this.activity;

        // Parse values, fall back to defaults
        Double mileOpt = StringsKt.toDoubleOrNull(mileInput.getText().toString());
        // Text that does not parse as a number gives null and so the default of 1.0 per mile. The
        // hour field falls back to 25.0 the same way. Negative values are accepted as typed.
        final double perMile = (mileOpt != null) ? mileOpt.doubleValue() : 1.0;

        Double hourOpt = StringsKt.toDoubleOrNull(hourInput.getText().toString());
        final double perHour = (hourOpt != null) ? hourOpt.doubleValue() : 25.0;

        SharedPreferences prefs = mainActivity.getSharedPreferences("uber_rate_helper_prefs", Context.MODE_PRIVATE);
        // Values are narrowed to float for storage, so 1.1 is read back as the nearest float.
        // apply() updates the in-memory preferences at once and writes to disk later.
        prefs.edit()
                .putFloat("target_per_mile", (float) perMile)
                .putFloat("target_per_hour", (float) perHour)
                .apply();

        mainActivity.startService(new Intent(mainActivity, OverlayService.class));
        Toast.makeText(mainActivity, "Saved", Toast.LENGTH_SHORT).show();
    }
}
