package com.synenor.android.client.ui.game.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.synenor.android.R;
import com.synenor.android.client.models.GameResult;
import com.synenor.android.client.ui.game.adapters.ResultAdapter;
import com.synenor.android.client.ui.game.items.ClickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/**
 * Checks the speed figure and the click chart that ResultAdapter builds from a GameResult.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void speedIsInchesPerMinuteOfMovesOnly() {
        // xdpi is pixels per inch across the screen, so a distance of xdpi is one inch.
        float inch = context.getResources().getDisplayMetrics().xdpi;
        // Two moves of an inch in 30 s; the first click, with no distance, adds no time.
        assertEquals(4, GameUtils.calculateSpeed(context, Arrays.asList(
                new ClickEvent(5000, 0), new ClickEvent(15000, inch), new ClickEvent(15000, inch))));
        // No moving time, and a crawl below one inch a minute, both give 1.
        assertEquals(1, GameUtils.calculateSpeed(context,
                Collections.singletonList(new ClickEvent(5000, 0))));
        // Half an inch in a minute is under one inch a minute, so it is raised to 1.
        assertEquals(1, GameUtils.calculateSpeed(context,
                Collections.singletonList(new ClickEvent(60000, inch / 2))));
    }

    @Test
    public void chartGroupsClicksIntoTwentyPointsOfAverageSeconds() {
        // 150 clicks in groups of 7.5: points close after clicks 8, 15, 23, ... 143, 150.
        DataSet<?> many = chartOf(150);
        assertEquals(20, many.getEntryCount());
        // Clicks 1 to 8 at 100 to 800 ms average 3,600 / 8 = 450 ms, 0.45 s.
        assertEquals(0.45f, many.getEntryForIndex(0).getY(), 0.001f);
        // Clicks 144 to 150 average (144 + 150) / 2 * 100 ms = 14,700 ms, 14.7 s.
        assertEquals(14.7f, many.getEntryForIndex(19).getY(), 0.001f);
        assertEquals("1-8", label(150, 1));
        assertEquals("9-15", label(150, 2));
        assertEquals("129-135", label(150, 18));
        assertEquals("144-150", label(150, 20));

        // Under 20 clicks each click is its own point, labelled with its number alone.
        DataSet<?> few = chartOf(10);
        assertEquals(10, few.getEntryCount());
        // Click 10 took 10 * 100 ms = 1.0 s.
        assertEquals(1.0f, few.getEntryForIndex(9).getY(), 0.001f);
        assertEquals("10", label(10, 10));
        // Past the last point the label falls back to the plain index.
        assertEquals("11", label(10, 11));
    }

    /** Click number k took k * 100 ms. */
    private LineChart chart(int clicks) {
        GameResult result = new GameResult();
        result.init();
        for (int k = 1; k <= clicks; k++) {
            result.addRedClick(k * 100L, 10f);
        }
        ResultAdapter adapter = new ResultAdapter(context, null, result);
        // The chart row is built directly from onCreateViewHolder, with no RecyclerView around it.
        return adapter.onCreateViewHolder(new FrameLayout(context), 0).itemView.findViewById(R.id.chart);
    }

    private DataSet<?> chartOf(int clicks) {
        return chart(clicks).getData().getDataSet();
    }

    private String label(int clicks, int point) {
        return chart(clicks).getXAxis().getValueFormatter().getFormattedValue(point);
    }
}
