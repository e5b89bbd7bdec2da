/*
 * Lets the user pick an hour of the day on a wheel from 0 to 23 and passes the picked number to a
 * listener. The starting hour comes from setValue, is read once in onCreate and defaults to 0.
 * Each wheel entry is labelled in the device's time format, so the same value can read "1:00 PM"
 * or "13:00". Select reports the hour and closes; Cancel only closes.
 */
package com.synenor.android.client.ui.statistics.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.TimeZone;

public class HourPickerDialog extends Dialog {

    /**
     * Applied to the wheel only in onCreate, so a setValue after the dialog's first show does not
     * move the wheel; 0 when never set.
     */
    private int defaultHour;

    private NumberPicker hourPicker;
    private AppButton select, cancel;
    private HourPickerDialogListener listener;

    public interface HourPickerDialogListener {
        void onHourSelected(int hour);
    }

    public HourPickerDialog(@NonNull Context context) {
        super(context);
    }

    public void setListener(HourPickerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hour_picker);

        bindResources();

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(defaultHour);
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int hour) {
                // Only the hour of the date is used for display, so today's date is an arbitrary
                // carrier, e.g. 13 shows as "1:00 PM" or "13:00" by locale. It is taken in UTC,
                // which skips no hour on a daylight-saving change day.
                DateTime dateTime = new DateTime(DateTimeZone.UTC).withTimeAtStartOfDay().withHourOfDay(hour);
                java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
                // The formatter zone has to match the UTC carrier. In the device zone the label
                // would shift by its offset, e.g. at UTC+2 the value 13 would show as 15:00.
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.format(dateTime.toDate());
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw wheel value from 0 to 23 is sent, not the formatted label.
                int hour = hourPicker.getValue();

                if (listener != null)
                    listener.onHourSelected(hour);
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Runs after range, value and formatter are set; it does nothing if the wheel has no child
        // view yet.
        showFirstItemInPicker();
    }

    public void setValue(int defaultHour) {
        this.defaultHour = defaultHour;
    }

    private void bindResources() {
        hourPicker = findViewById(R.id.hour_picker);
        select = findViewById(R.id.select);
        cancel = findViewById(R.id.cancel);
    }

    private void showFirstItemInPicker() {
        View child = hourPicker.getChildAt(0);
        if (child != null)
            child.setVisibility(View.INVISIBLE);
    }
}
