package com.synenor.android.client.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts a change only when the text it would produce reads as a whole number from min to max,
 * inclusive; any other change, including one that empties the field, is dropped.
 */
public class InputFilterMinMax implements InputFilter {

    private int min;
    private int max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The filter sees only the change, so the whole text is rebuilt as it would read
        // afterwards: "1" typed between "2" and "5" gives "215".
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        try {
            // An empty result, non-digits and numbers beyond int range throw and fall through to
            // the refusal below.
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                // null keeps the change as typed.
                return null;
            }
        } catch (NumberFormatException ignored) {
        }
        return "";
    }
}
