/*
 * Drives the statistics screen under Robolectric on a 360x640 dp screen. Each test stores games
 * through the local facade, then hosts StatisticsFragment in a plain AppCompatActivity through
 * open(). It then reaches into the screen's RecyclerView of expandable sections to read figures,
 * press headers and work the filter dialogs, sliders and the delete dialog. Sections are found by
 * adapter position through holder(), which scrolls the row into view first; panel(), header() and
 * section() then pick that row apart. points() and slices() turn chart contents into comparable
 * strings or maps, and every helper that touches the screen needs open() to have run, since it
 * reads the activity field open() sets.
 */
package com.synenor.android.client.ui.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.expansionpanel.ExpansionLayout;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.synenor.android.R;
import com.synenor.android.Tests;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.ui.statistics.fragments.StatisticsFragment;
import com.synenor.android.client.ui.statistics.views.ScoresStatisticsView;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.common.tasks.ExecutionTaskListener;
import com.synenor.android.server.database.entities.FinishType;
import com.synenor.android.server.database.entities.Game;
import com.synenor.android.server.database.entities.TotalDetails;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The statistics screen as MainActivity opens it, on games stored through
 * Facade.getInstance().local().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatisticsFragmentTest {

    /**
     * Adapter positions of the sections in the statistics list; the row test walks GENERAL through
     * FINISH_TYPE and expects the section titles in this order.
     */
    private static final int GENERAL = 0;
    private static final int CLICKS = 1;
    private static final int SPEED = 2;
    private static final int MISSES = 3;
    private static final int SCORES = 4;
    private static final int FINISH_TYPE = 5;

    private Context context;
    /**
     * Set by open() and null until then, so every helper that reads the screen needs open() to
     * have run first.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Tests.reset(context);
        // As MainActivity does first, so that dates are read in the device's time zone.
        JodaTimeAndroid.init(context);
    }

    @Test
    public void sectionsShowTheFiguresOfTheStoredGames() {
        storeFourGames();
        open();

        // From the four games: clicks 40, 60, 80 and 20 give the best score 80, and the speeds
        // give the best speed 300. Game times 30000+20000+25000+3650000 ms make 3725 s, which is 1
        // h 2 min 5 s. The best hour is 9 because two games started in it, and it is compared in
        // the device's own time format so the check holds under 12- or 24-hour settings.
        View general = section(GENERAL);
        assertEquals("4", text(general, R.id.games_count_value));
        assertEquals("80", text(general, R.id.best_score_value));
        assertEquals("300", text(general, R.id.best_speed_value));
        assertEquals("01:02:05", text(general, R.id.games_time_value));
        assertEquals(DateFormat.getTimeFormat(activity).format(new DateTime(2000, 1, 1, 9, 0).toDate()),
                text(general, R.id.best_hour_value));

        // Averages over the four games: clicks (40+60+80+20)/4 = 50 and speeds (300+200+250+100)/4
        // = 212.5.
        assertEquals("Total average: 50", chart(section(CLICKS), R.id.games_chart).getDescription().getText());
        assertEquals("Total average: 212.5", chart(section(SPEED), R.id.games_chart).getDescription().getText());

        // Plus-time clicks sum to 2+1+0+1 = 4 with 1+2+0+0 = 3 missed; heart clicks sum to 1+0+2+1
        // = 4 with 0+3+1+1 = 5 missed.
        View misses = section(MISSES);
        assertEquals(pie("Clicked", 4, "Missed", 3), slices(chart(misses, R.id.games_chart_by_time)));
        assertEquals(pie("Clicked", 4, "Missed", 5), slices(chart(misses, R.id.games_chart_by_heart)));

        // Best score 80 and 10 default bars give buckets of 9 scores: 20 is in bucket 3, 80 in 9.
        assertEquals(Arrays.asList("3:1", "5:1", "7:1", "9:1"), points(chart(section(SCORES), R.id.games_chart)));

        // Three games are TIME_OVER and one is AD_CLICKED, giving the counts 3 and 1 under these
        // labels.
        assertEquals(pie("Wrong square", 1, "Time's up", 3), slices(chart(section(FINISH_TYPE), R.id.games_chart)));
    }

    @Test
    public void headerOpensItsPanelAndClosesTheOpenOne() {
        storeFourGames();
        open();
        ExpansionLayout general = panel(GENERAL);
        ExpansionLayout clicks = panel(CLICKS);
        // The first section starts expanded and the others start collapsed.
        assertTrue(general.isExpanded());
        assertFalse(clicks.isExpanded());

        header(CLICKS).performClick();
        assertTrue(clicks.isExpanded());
        assertFalse(general.isExpanded());

        // A second click on the open header collapses it, which leaves no panel open.
        header(CLICKS).performClick();
        assertFalse(clicks.isExpanded());
    }

    @Test
    public void rowsBoundAgainAfterScrollingShowTheirOwnSectionAndState() {
        storeFourGames();
        open();
        RecyclerView list = activity.findViewById(R.id.statistics_details);
        // A row that leaves the screen goes to the shared pool at once, as on a device once the
        // list's small cache is full.
        list.setItemViewCacheSize(0);
        // Clicks is opened before scrolling, so its expanded state has to survive a recycled row
        // being bound again.
        header(CLICKS).performClick();
        // Ten steps of 100 px down and then ten back up, each followed by a layout pass, move rows
        // off screen and back so they are rebound from the pool.
        for (int step = 0; step < 20; step++) {
            list.scrollBy(0, step < 10 ? 100 : -100);
            layout();
        }

        List<String> rows = new ArrayList<>();
        // holder() scrolls each row into view, so titles, view classes and the open state are read
        // from freshly bound rows; Clicks and Speed share one view class and differ only by their
        // title.
        for (int position = GENERAL; position <= FINISH_TYPE; position++) {
            TextView title = holder(position).itemView.findViewById(R.id.header_title);
            rows.add(title.getText() + " " + section(position).getClass().getSimpleName()
                    + (panel(position).isExpanded() ? " open" : ""));
        }
        assertEquals(Arrays.asList("General GeneralStatisticsView", "Clicks ClicksSpeedStatisticsView open",
                "Speed ClicksSpeedStatisticsView", "Misses MissesStatisticsView",
                "Scores ScoresStatisticsView", "Finish type FinishTypeStatisticsView"), rows);
    }

    @Test
    public void dayHourAndMonthFiltersChartTheGamesOfThatRange() {
        storeFourGames();
        open();
        View clicks = section(CLICKS);
        LineChart chart = chart(clicks, R.id.games_chart);

        // Day: 10 March 2020 has the games of 9:15 and 14:30.
        clicks.findViewById(R.id.filter_btn).performClick();
        Dialog calendarDialog = ShadowDialog.getLatestDialog();
        tapDay(calendarDialog.findViewById(R.id.calendar), new DateTime(2020, 3, 10, 12, 0));
        this.<AppButton>find(calendarDialog, R.id.select).callOnClick();
        Tests.settle();
        // x counts the games in the range from 1, and y is each game's clicks; the limit line sits
        // at their average, (40+60)/2 = 50.
        assertEquals(Arrays.asList("1:40", "2:60"), points(chart));
        assertEquals(50, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0.001f);

        // Hour: 9 o'clock has the games of 10 and 11 March.
        pickHour(clicks, 9);
        assertEquals(Arrays.asList("1:40", "2:80"), points(chart));
        // The limit line moves to the new average, (40+80)/2 = 60.
        assertEquals(60, chart.getAxisLeft().getLimitLines().get(0).getLimit(), 0.001f);

        // Month: March 2020 gives one averaged point a day, 50 on the 10th and 80 on the 11th.
        clicks.findViewById(R.id.month_filter).performClick();
        Tests.settle();
        clicks.findViewById(R.id.filter_btn).performClick();
        Dialog monthDialog = ShadowDialog.getLatestDialog();
        // The dialog's month list must be laid out before a holder can be found at a position.
        layout();
        // Position 2 of the month list and position 0 of the year list are the choices this test
        // expects to give March 2020.
        this.<RecyclerView>find(monthDialog, R.id.months).findViewHolderForAdapterPosition(2)
                .itemView.performClick();
        // year_month switches the dialog to its year list, which is laid out before a year is
        // picked.
        monthDialog.findViewById(R.id.year_month).performClick();
        layout();
        this.<RecyclerView>find(monthDialog, R.id.years).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        this.<AppButton>find(monthDialog, R.id.select).callOnClick();
        Tests.settle();
        // One averaged point per day: (40+60)/2 = 50 on the 10th and 80 on the 11th; the April
        // game falls outside the month.
        assertEquals(Arrays.asList("1:50", "2:80"), points(chart));

        // The speed chart of the same hour shows the speeds.
        View speed = section(SPEED);
        // The speed section keeps its own filter, so the hour is picked again there; the 9 o'clock
        // games had the speeds 300 and 250.
        pickHour(speed, 9);
        assertEquals(Arrays.asList("1:300", "2:250"), points(chart(speed, R.id.games_chart)));
    }

    @Test
    public void hourFilterShowsTheHoursOfADaylightSavingChangeDay() {
        // Both the JDK and the Joda defaults are saved here and restored in finally, along with
        // Joda's clock, so later tests see the usual zone and time.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        try {
            // 29 March 2020 in Berlin goes from 2:00 straight to 3:00.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
            // Fixing Joda's clock to noon on the change day makes that day today when the screen
            // opens; the DateTime is built after the zone switch, so it is noon in Berlin.
            DateTimeUtils.setCurrentMillisFixed(new DateTime(2020, 3, 29, 12, 0).getMillis());
            storeFourGames();
            open();
            View clicks = section(CLICKS);
            pickHour(clicks, 2);

            // The expected text is formatted on 1 January 2000, a day on which 2:00 exists in
            // Berlin, so the filter must show 2:00 even though 29 March skips that hour.
            assertEquals(DateFormat.getTimeFormat(activity).format(new DateTime(2000, 1, 1, 2, 0).toDate()),
                    text(clicks, R.id.filter_value));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
            DateTimeZone.setDefault(jodaZone);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void sliderGroupsScoresIntoAveragedPoints() {
        DateTime day = new DateTime(2020, 3, 10, 8, 0);
        // Seven games a minute apart in the 8 o'clock hour, with clicks 10, 20, ... 70; the other
        // figures are the same for all of them.
        for (int i = 1; i <= 7; i++) {
            store(day.plusMinutes(i), i * 10, 100, FinishType.TIME_OVER, 0, 0, 0, 0, 1000);
        }
        open();
        View clicks = section(CLICKS);
        pickHour(clicks, 8);
        LineChart chart = chart(clicks, R.id.games_chart);
        assertEquals(Arrays.asList("1:10", "2:20", "3:30", "4:40", "5:50", "6:60", "7:70"), points(chart));

        // A slider value of 3 groups consecutive games by threes and averages each group:
        // (10+20+30)/3 = 20, (40+50+60)/3 = 50, and the lone 70. The third point's label names
        // games 7 to 9.
        setSlider(clicks, "3");
        assertEquals(Arrays.asList("1:20", "2:50", "3:70"), points(chart));
        assertEquals("7-9", chart.getXAxis().getValueFormatter().getFormattedValue(3));

        // Scores 10..70 in buckets of 40: 10..40 and 50..70.
        View scores = section(SCORES);
        setSlider(scores, "40");
        BarChart bars = chart(scores, R.id.games_chart);
        assertEquals(Arrays.asList("1:4", "2:3"), points(bars));
        // The label of the second bucket, of width 40, covers the scores 41 to 80.
        assertEquals("41-80", bars.getXAxis().getValueFormatter().getFormattedValue(2));

        // Moved before the score counters have loaded, the slider's width is used once they have.
        ScoresStatisticsView early = new ScoresStatisticsView(activity, totals());
        setSlider(early, "40");
        assertEquals(Arrays.asList("1:4", "2:3"), points(chart(early, R.id.games_chart)));
    }

    @Test
    public void screenWithNoGamesOpensWithNoBestHour() {
        open();
        View general = section(GENERAL);
        assertEquals("0", text(general, R.id.games_count_value));
        // With no games stored there is no best hour, and the field stays empty instead of showing
        // a time.
        assertEquals("", text(general, R.id.best_hour_value));
    }

    @Test
    public void deleteEmptiesTheStoreOnlyWhenConfirmedAndLeavesTheScreen() {
        storeFourGames();
        open();

        activity.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps all four games and the fragment in the frame.
        this.<AppButton>find(dialog, R.id.cancel).callOnClick();
        Tests.settle();
        assertFalse(dialog.isShowing());
        assertEquals(4, totals().getGamesCount());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame));

        activity.findViewById(R.id.delete).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Enter deletes every game and takes the statistics fragment out of the frame.
        this.<AppButton>find(dialog, R.id.enter).callOnClick();
        Tests.settle();
        assertFalse(dialog.isShowing());
        assertEquals(0, totals().getGamesCount());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    /**
     * Four games: two on 10 March 2020 (9:15, 14:30), one on 11 March at 9:45 and one on 2 April
     * at 21:05; 3725 s of play in all.
     */
    private void storeFourGames() {
        // Arguments after the finish type: plus-time clicks and their misses, heart clicks and
        // their misses, then the game time in ms.
        store(new DateTime(2020, 3, 10, 9, 15), 40, 300, FinishType.TIME_OVER, 2, 1, 1, 0, 30000);
        store(new DateTime(2020, 3, 10, 14, 30), 60, 200, FinishType.AD_CLICKED, 1, 2, 0, 3, 20000);
        store(new DateTime(2020, 3, 11, 9, 45), 80, 250, FinishType.TIME_OVER, 0, 0, 2, 1, 25000);
        store(new DateTime(2020, 4, 2, 21, 5), 20, 100, FinishType.TIME_OVER, 1, 0, 1, 1, 3650000);
    }

    private void store(DateTime date, int clicks, int speed, FinishType finishType, int plusTime,
                       int missedPlusTime, int heart, int missedHeart, int gameTime) {
        Game game = new Game();
        game.setDate(date.toDate());
        game.setClicks(clicks);
        game.setSpeed(speed);
        game.setFinishType(finishType);
        game.setPlusTimeClicks(plusTime);
        game.setMissedPlusTimeClicks(missedPlusTime);
        game.setHeartClicks(heart);
        game.setMissedHeartClicks(missedHeart);
        game.setGameTime(gameTime);
        // Each insert is settled before the next one, so the store holds every game before the
        // screen opens.
        Facade.getInstance().local().insertOrUpdateGame(context, game).execute();
        Tests.settle();
    }

    private TotalDetails totals() {
        // A one-element array lets the anonymous listener hand the value out, because it can only
        // capture effectively final locals.
        final TotalDetails[] result = new TotalDetails[1];
        Facade.getInstance().local().getTotalDetails(context).execute(new ExecutionTaskListener<TotalDetails>() {
            @Override
            public void onSucceed(TotalDetails value) {
                result[0] = value;
            }

            @Override
            public void onFailed(Exception exception) {
            }
        });
        Tests.settle();
        // The value is read only after settling; if onSucceed was not called, null is returned.
        return result[0];
    }

    /**
     * As MainActivity's chart menu does: the fragment replaces the frame's content, on the back
     * stack.
     */
    private void open() {
        // A plain AppCompatActivity gets a frame with the id that the fragment transaction
        // targets.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.frame);
        activity.setContentView(frame);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, StatisticsFragment.newInstance())
                .addToBackStack(null)
                .commit();
        // Settling runs the commit, and layout() then lets the list bind its first rows.
        Tests.settle();
        layout();
    }

    /**
     * Lets the pending layout passes of the screen and its dialogs run.
     */
    private void layout() {
        // Advancing the main looper's clock by 50 ms runs the tasks posted up to then, which is
        // where RecyclerView lays out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private RecyclerView.ViewHolder holder(int position) {
        RecyclerView list = activity.findViewById(R.id.statistics_details);
        // A row off screen has no view holder and findViewHolderForAdapterPosition returns null
        // for it, so the list is scrolled to the row and laid out first.
        list.scrollToPosition(position);
        layout();
        return list.findViewHolderForAdapterPosition(position);
    }

    private ExpansionLayout panel(int position) {
        return holder(position).itemView.findViewById(R.id.expansion_layout);
    }

    private View header(int position) {
        // The section header is the row's first child.
        return ((ViewGroup) holder(position).itemView).getChildAt(0);
    }

    private View section(int position) {
        // The expansion panel holds the section view as its first child.
        return panel(position).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(Dialog dialog, int id) {
        // The cast is unchecked; callers name the type with an explicit type argument, and a wrong
        // one fails with ClassCastException where the result is used.
        return (T) dialog.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Chart<?>> T chart(View section, int id) {
        return (T) section.findViewById(id);
    }

    private static String text(View section, int id) {
        return ((TextView) section.findViewById(id)).getText().toString();
    }

    private static void setSlider(View section, String value) {
        EditText field = section.findViewById(R.id.slider_value);
        field.setText(value);
        // Sending IME_ACTION_DONE applies the typed value, as pressing Done on the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Tests.settle();
    }

    /**
     * Picks the hour in the section's hour filter.
     */
    private void pickHour(View section, int hour) {
        // Switching to the hour filter makes the filter button open the hour picker dialog.
        section.findViewById(R.id.hour_filter).performClick();
        Tests.settle();
        section.findViewById(R.id.filter_btn).performClick();
        Dialog hourDialog = ShadowDialog.getLatestDialog();
        this.<NumberPicker>find(hourDialog, R.id.hour_picker).setValue(hour);
        this.<AppButton>find(hourDialog, R.id.select).callOnClick();
        Tests.settle();
    }

    /**
     * Taps the day in the calendar, after moving it to that day's month.
     */
    private void tapDay(CalendarView calendar, DateTime day) {
        // Moving the calendar to the first of the month, without animation and centred, brings the
        // target day's cell onto the screen.
        calendar.setDate(day.withDayOfMonth(1).getMillis(), false, true);
        layout();
        Rect bounds = new Rect();
        // getBoundsForDate returns false when the day is not shown, and the tap would then miss
        // it.
        assertTrue(calendar.getBoundsForDate(day.getMillis(), bounds));
        long now = SystemClock.uptimeMillis();
        float x = bounds.centerX();
        float y = bounds.centerY();
        // A down and an up at the cell's centre, 50 ms apart, are read as a tap on that day.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        layout();
    }

    /**
     * Each entry as "x:y", y with up to two decimals.
     */
    private static List<String> points(Chart<?> chart) {
        DataSet<?> set = chart.getData().getDataSet();
        DecimalFormat format = new DecimalFormat("#.##");
        List<String> result = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            // x is cast to int; formatting y with #.## drops a trailing .0, so 50.0 reads 50 and
            // 212.5 stays 212.5.
            result.add((int) entry.getX() + ":" + format.format(entry.getY()));
        }
        return result;
    }

    private static Map<String, Integer> slices(PieChart chart) {
        DataSet<?> set = chart.getData().getDataSet();
        Map<String, Integer> result = new HashMap<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = (PieEntry) set.getEntryForIndex(i);
            // Keyed by label, so comparing the result ignores the slice order; values are
            // truncated to int.
            result.put(entry.getLabel(), (int) entry.getValue());
        }
        return result;
    }

    private static Map<String, Integer> pie(String label1, int value1, String label2, int value2) {
        Map<String, Integer> result = new HashMap<>();
        result.put(label1, value1);
        result.put(label2, value2);
        return result;
    }
}
