/*
 * Checks InputFilterMinMax(1, 80) under Robolectric by feeding it single insertions. Under the
 * InputFilter contract a null return keeps the typed text and an empty string drops it, so results
 * in range must give null, and results out of range or not numeric must give an empty string.
 */
package com.synenor.android.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InputFilterMinMaxTest {

    private final InputFilterMinMax filter = new InputFilterMinMax(1, 80);

    @Test
    public void keepsAChangeThatGivesANumberInRange() {
        // "4" + "0" typed at the end gives 40; "1" typed before "5" gives 15.
        assertNull(type("4", 1, "0"));
        assertNull(type("5", 0, "1"));
    }

    @Test
    public void refusesANumberOutOfRangeOrTextThatIsNoNumber() {
        // Typing 1 after 8 would make 81, one past the upper bound.
        assertEquals("", type("8", 1, "1"));
        assertEquals("", type("", 0, "0"));
        assertEquals("", type("4", 1, "a"));
        assertEquals("", type("", 0, "-"));
    }

    /**
     * Inserts text at a position of the field's current text, as typing does.
     */
    private CharSequence type(String current, int at, String typed) {
        Spanned dest = new SpannableStringBuilder(current);
        // An empty destination span at the cursor (dstart equals dend) is an insertion with
        // nothing selected.
        return filter.filter(typed, 0, typed.length(), dest, at, at);
    }
}
