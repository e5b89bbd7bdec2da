/*
 * Shows a calendar in a dialog and reports the chosen day to a listener as midnight of that day in
 * the default time zone. One field holds the chosen day. It starts as the start of today or the
 * value from setValue, is pushed into the calendar when the dialog is created, and is replaced on
 * each day change. Select hands it to the listener and closes; Cancel only closes.
 */
package com.synenor.android.client.ui.statistics.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;

import androidx.annotation.NonNull;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;

import org.joda.time.DateTime;

public class CalendarPickerDialog extends Dialog {

    private DateTime selectedDateTime = new DateTime().withTimeAtStartOfDay();
    private CalendarView calendar;
    private AppButton select, cancel;
    private CalendarPickerDialogListener listener;

    public interface CalendarPickerDialogListener {
        void onDateSelected(DateTime dateTime);
    }

    public CalendarPickerDialog(@NonNull Context context) {
        super(context);
    }

    public void setListener(CalendarPickerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calendar_picker);

        bindUiResources();

        // The calendar reads the field only here, so setValue must come before the dialog is first
        // shown for the calendar to open on that day.
        calendar.setDate(selectedDateTime.getMillis());
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView calendarView, int year, int month, int dayOfMonth) {
                // CalendarView months run 0 to 11 and Joda months run 1 to 12, hence the plus one;
                // e.g. month 0, day 5 becomes 5 January at 00:00.
                selectedDateTime = new DateTime(year, month + 1, dayOfMonth, 0, 0);
            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the day was never changed, the listener gets the setValue value or the start
                // of today unchanged; the listener is optional.
                if (listener != null)
                    listener.onDateSelected(selectedDateTime);
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setValue(DateTime dateTime) {
        selectedDateTime = dateTime;
    }

    private void bindUiResources() {
        calendar = findViewById(R.id.calendar);
        select = findViewById(R.id.select);
        cancel = findViewById(R.id.cancel);
    }
}
