/*
 * Counts down in whole seconds on top of the millisecond timer base class. The constructor fixes a
 * one-second tick interval and installs an adapter listener. On each tick the adapter reports the
 * remaining seconds to the caller's listener, then decrements that count. start converts the
 * stored seconds to milliseconds and passes them to startOrRestart.
 */
package com.synenor.android.client.utils;

public class AppCountDownSecondsTimer extends AppCountDownTimer {

    private int secondsUntilFinished;

    public AppCountDownSecondsTimer(int secondsUntilFinished, SecondsTimerListener listener) {
        super(1000);
        this.secondsUntilFinished = secondsUntilFinished;
        this.setListener(new TimerListener() {
            @Override
            public void onTick(long millisUntilFinished, float perc) {
                // The listener sees the count before it is decremented, so a timer built with 3
                // reports 3 on its first tick and 2 on the next.
                listener.onTick(AppCountDownSecondsTimer.this.secondsUntilFinished);
                AppCountDownSecondsTimer.this.secondsUntilFinished--;
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    public AppCountDownSecondsTimer start() {
        // Uses the current count, which ticks have already lowered, so calling start again
        // restarts from the seconds left rather than the original value; 5 seconds becomes 5000
        // ms.
        this.startOrRestart(this.secondsUntilFinished * 1000);
        return this;
    }

    public static abstract class SecondsTimerListener {

        public abstract void onTick(long secondsUntilFinished);

        public abstract void onFinish();

        public void onCancel() {
        }
    }
}
