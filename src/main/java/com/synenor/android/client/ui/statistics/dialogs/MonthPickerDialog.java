/*
 * Lets the user pick a year and a month and returns them as a Pair of year and month 1 to 12. The
 * pair starts as the current year and month, or as the value from setValue. Each tap on a month in
 * the three-column grid, or on a year in the list, replaces one half of the pair and redraws that
 * list so the highlight follows. A header switches between the two lists: it reads the year while
 * months show and the month name while years show. Select hands the current pair to the listener
 * and closes; Cancel only closes.
 */
package com.synenor.android.client.ui.statistics.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;

import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.DateTime;

public class MonthPickerDialog extends Dialog {

    /**
     * Years offered in the year list; when null the list holds a single entry, the current year.
     */
    @Nullable
    private List<Integer> optionalYears;
    /**
     * first is the year and second the month 1 to 12; both adapters read it at bind time to decide
     * which item to highlight.
     */
    private Pair<Integer, Integer> yearMonthValue;

    private TextView yearMonth;
    private RecyclerView years, months;
    private AppButton select, cancel;

    private MonthPickerDialogListener listener;

    private MonthsRecyclerViewAdapter monthAdapter;
    private YearsRecyclerViewAdapter yearAdapter;

    public interface MonthPickerDialogListener {
        void onMonthSelected(Pair<Integer, Integer> yearMonth);
    }

    public MonthPickerDialog(@NonNull Context context) {
        super(context);
        DateTime now = new DateTime();
        yearMonthValue = Pair.create(now.getYear(), now.getMonthOfYear());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_month_picker);
        bindUiResources();
        yearMonth.setPaintFlags(yearMonth.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The header text is set only here and when the header is tapped; picking a year or a
        // month does not rewrite it.
        yearMonth.setText(String.valueOf(yearMonthValue.first));

        // Twelve months in three columns make a grid of four rows.
        months.setLayoutManager(new GridLayoutManager(getContext(), 3));
        monthAdapter = new MonthsRecyclerViewAdapter();
        months.setAdapter(monthAdapter);

        years.setLayoutManager(new LinearLayoutManager(getContext()));
        yearAdapter = new YearsRecyclerViewAdapter();
        years.setAdapter(yearAdapter);

        yearMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the month grid is visible decides the direction. INVISIBLE rather than
                // GONE keeps the hidden list's space in the layout.
                if (months.getVisibility() == View.VISIBLE) {
                    years.setVisibility(View.VISIBLE);
                    months.setVisibility(View.INVISIBLE);
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
                    // Joda keeps the day of month valid when it changes the month, e.g. the 31st
                    // moved to month 4 becomes 30 April, so a short month does not fail; only the
                    // month name is formatted, in the default locale.
                    yearMonth.setText(sdf.format(new DateTime().withMonthOfYear(yearMonthValue.second).toDate()));
                } else {
                    years.setVisibility(View.INVISIBLE);
                    months.setVisibility(View.VISIBLE);
                    yearMonth.setText(String.valueOf(yearMonthValue.first));
                }
            }
        });
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMonthSelected(yearMonthValue);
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

    /**
     * onCreate reads the pair for the header, so set it before the dialog is first shown; a month
     * outside 1 to 12 matches no grid item and highlights none.
     */
    public void setValue(Pair<Integer, Integer> value) {
        this.yearMonthValue = value;
    }

    /**
     * Read by the year adapter on each bind, so a change after the list is drawn shows only once
     * it is rebound.
     */
    public void setOptionalYears(@Nullable List<Integer> optionalYears) {
        this.optionalYears = optionalYears;
    }

    public void setListener(MonthPickerDialogListener listener) {
        this.listener = listener;
    }

    private void bindUiResources() {
        yearMonth = findViewById(R.id.year_month);
        years = findViewById(R.id.years);
        months = findViewById(R.id.months);
        select = findViewById(R.id.select);
        cancel = findViewById(R.id.cancel);
    }

    /**
     * Keeps the year and swaps the month. Redrawing the whole grid clears the old highlight and
     * sets the new one.
     */
    private void onMonthClicked(int month) {
        yearMonthValue = Pair.create(yearMonthValue.first, month);
        monthAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the month and swaps the year, then redraws every year row so only the new year is
     * highlighted.
     */
    private void onYearClicked(int year) {
        yearMonthValue = Pair.create(year, yearMonthValue.second);
        yearAdapter.notifyDataSetChanged();
    }

    private class YearsRecyclerViewAdapter extends RecyclerView.Adapter<YearsRecyclerViewAdapter.YearViewHolder> {

        @NonNull
        @Override
        public YearViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_year_picker, parent, false);
            return new YearViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull YearViewHolder holder, int position) {
            // Without a list, the single row shows the current year, which is highlighted only if
            // the pair holds that year.
            if (optionalYears == null)
                holder.setYearValue(new DateTime().getYear());
            else
                holder.setYearValue(optionalYears.get(position));
        }

        @Override
        public int getItemCount() {
            // One row for the fallback year, otherwise one row per listed year; an empty list
            // shows no rows.
            return optionalYears == null ? 1 : optionalYears.size();
        }

        private class YearViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView year;
            private int yearValue;

            public YearViewHolder(@NonNull View itemView) {
                super(itemView);
                year = itemView.findViewById(R.id.year);
                itemView.setOnClickListener(this);
            }

            public void setYearValue(int yearValue) {
                this.yearValue = yearValue;

                year.setText(String.valueOf(yearValue));

                // The Integer unboxes for this comparison, so values are compared, not references.
                if (yearMonthValue.first == yearValue) {
                    year.setTextColor(ContextCompat.getColor(getContext(), R.color.color_year_month_item_selected));
                } else {
                    year.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onClick(View v) {
                onYearClicked(yearValue);
            }
        }
    }

    private class MonthsRecyclerViewAdapter extends RecyclerView.Adapter<MonthsRecyclerViewAdapter.MonthViewHolder> {

        @NonNull
        @Override
        public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_month_picker, parent, false);
            return new MonthViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MonthViewHolder holder, int position) {
            // Adapter positions 0 to 11 map to months 1 to 12, e.g. position 2 is month 3.
            holder.setMonthValue(position + 1);
        }

        @Override
        public int getItemCount() {
            return 12;
        }

        private class MonthViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private int monthValue;
            private MaterialButton month;

            public MonthViewHolder(@NonNull View itemView) {
                super(itemView);
                month = itemView.findViewById(R.id.month);
                month.setOnClickListener(this);
            }

            public void setMonthValue(int monthValue) {
                this.monthValue = monthValue;

                SimpleDateFormat sdf = new SimpleDateFormat("MMM");
                month.setText(sdf.format(new DateTime().withMonthOfYear(monthValue).toDate()));

                // Unboxes like the year check; exactly one month tile carries the selected tint
                // when the pair's month is 1 to 12.
                if (yearMonthValue.second == monthValue) {
                    month.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.color_year_month_item_selected));
                } else {
                    month.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.color_month_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                onMonthClicked(monthValue);
            }
        }
    }
}
