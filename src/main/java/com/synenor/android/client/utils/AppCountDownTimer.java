/*
 * Wraps Android's CountDownTimer so a run can be restarted, resumed and measured. startOrRestart
 * records the full duration, cancels any existing timer (which calls the listener's onCancel), and
 * starts a fresh one through startTimer. Each tick stores the remaining milliseconds and hands the
 * listener the fraction already elapsed. resume starts a new timer from the last stored remaining
 * time; reset only rewinds that stored value to the full duration. The listener is called without
 * a null check, so it must be set before a timer starts or is cancelled.
 */
package com.synenor.android.client.utils;

import android.os.CountDownTimer;

public class AppCountDownTimer {

    protected long countDownInterval;
    protected CountDownTimer timer;
    protected TimerListener listener;
    protected long millisInFuture;
    protected long millisUntilFinished;

    public AppCountDownTimer(long countDownInterval, TimerListener listener) {
        this(countDownInterval);
        this.listener = listener;
    }

    public AppCountDownTimer(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public AppCountDownTimer startOrRestart(long millisInFuture) {
        this.setMillisInFuture(millisInFuture);
        this.cancel();
        this.startTimer(millisInFuture);
        return this;
    }

    public void resume() {
        // Starts a fresh timer from the remaining milliseconds saved by the last tick; the tick
        // fraction is still computed against the full millisInFuture, not this shorter span.
        this.startTimer(this.millisUntilFinished);
    }

    public void reset() {
        this.millisUntilFinished = this.millisInFuture;
    }

    protected void startTimer(long millisInFuture) {
        this.timer = new CountDownTimer(millisInFuture, this.countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                AppCountDownTimer.this.millisUntilFinished = millisUntilFinished;
                // With millisInFuture 10000 and 2500 ms left, progress is 0.25 and the listener
                // receives 0.75 as the elapsed fraction.
                float progress = (float) millisUntilFinished / (float) AppCountDownTimer.this.millisInFuture;
                listener.onTick(millisUntilFinished, 1.0f - progress);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        }.start();
    }

    public void cancel() {
        // Before any timer has been created this does nothing, so onCancel is not called.
        if (this.isStarted()) {
            this.listener.onCancel();
            this.timer.cancel();
        }
    }

    public boolean isStarted() {
        return this.timer != null;
    }

    /**
     * For a 10000 ms run with 2500 ms left this returns 7500; before the first tick
     * millisUntilFinished is still its default 0, so the full duration is returned.
     */
    public long getMillisFromStart() {
        return this.millisInFuture - this.millisUntilFinished;
    }

    public static abstract class TimerListener {

        public abstract void onTick(long millisUntilFinished, float perc);

        public abstract void onFinish();

        public void onCancel() {
        }
    }
}
