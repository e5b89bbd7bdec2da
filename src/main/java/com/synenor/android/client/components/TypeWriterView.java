/*
 * Shows a string as if it were being typed, adding one character per delay with a trailing
 * underscore cursor, then blinks the cursor for a short while. Two runnables post themselves again
 * on one Handler, and the animating and blinkingAnimating flags gate each run, so clearing a flag
 * or removing the callbacks stops a loop. Typing moves into the blink phase on its own or through
 * endTyping, and endBlinking cuts the blinking short, with each step reported to an optional
 * listener.
 */
package com.synenor.android.client.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypeWriterView extends AppCompatTextView {

    /**
     * mText drives the animation, while mPrintingText is the copy reported to the listener and
     * restored by the end methods.
     */
    private CharSequence mText;
    private boolean animating = false;
    private boolean blinkingAnimating = false;
    private int mIndex;
    private long mDelay;
    private String mPrintingText;
    private int blinkTicks = 0;
    private TypeWriterListener mTypeWriterListener;
    /**
     * Bound to the looper of the thread that constructs the view, so both runnables run on that
     * thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mCharacterAdder = new Runnable() {
        @Override
        public void run() {
            if(animating) {
                // Shows the first mIndex characters plus a cursor, then advances mIndex, so the
                // listener gets a count one past what is shown. For "hi" at 100 ms, the view shows
                // "_", "h_" and "hi_" at 100, 200 and 300 ms, and the loop stops after the third
                // run.
                setText(mText.subSequence(0, mIndex++) + "_");
                if (mTypeWriterListener != null) {
                    mTypeWriterListener.onCharacterTyped(mPrintingText, mIndex);
                }
                if (mIndex <= mText.length()) {
                    mHandler.postDelayed(mCharacterAdder, mDelay);
                } else {
                    animating = false;
                    if (mTypeWriterListener != null) {
                        mTypeWriterListener.onTypingEnd(mPrintingText);
                    }
                    callBlink();
                }
            }
        }
    };

    private Runnable mBlinker = new Runnable() {
        @Override
        public void run() {
            if(blinkingAnimating) {
                // Runs ticks with blinkTicks from 0 to 10, alternating the cursor on and off, and ends
                // on the next tick: 12 ticks, or about 1.8 s at 150 ms each.
                if (blinkTicks > 10) {
                    blinkTicks = 0;
                    blinkingAnimating = false;
                    if (mTypeWriterListener != null) {
                        mTypeWriterListener.onBlinkingEnd(mPrintingText);
                    }
                } else {
                    if (blinkTicks++ % 2 != 0) {
                        // Odd ticks show the cursor and even ticks show two spaces, so the first
                        // tick, at 0, hides the cursor.
                        setText(mText + " _");
                    } else {
                        setText(mText + "  ");
                    }

                    mHandler.postDelayed(mBlinker, 150);
                }
            }
        }
    };

    public TypeWriterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void callBlink(){
        blinkingAnimating = true;
        mHandler.postDelayed(mBlinker, 150);
    }

    public void animateText(int msg) {
        animateText(getContext().getString(msg));
    }

    public void animateText(String msg) {
        animateText(msg, 100);
    }

    public void animateText(int msg, int millisecond) {
        animateText(getContext().getString(msg), millisecond);
    }

    public void animateText(String text, int millisecond) {
        // A call made while typing is ignored, but a call made while only blinking restarts the
        // animation with the new text.
        if(!animating) {
            mDelay = millisecond;
            animating = true;
            mText = text;
            mPrintingText = text;
            mIndex = 0;
            blinkTicks = 0;

            setText("");
            // Clears any pending typing or blink run so that an old loop cannot overwrite the new
            // text.
            removeCallbacks();
            if (mTypeWriterListener != null) {
                mTypeWriterListener.onTypingStart(mPrintingText);
            }
            mHandler.postDelayed(mCharacterAdder, mDelay);
        }
    }

    public void endTyping(){
        if(animating) {
            mHandler.removeCallbacks(mCharacterAdder);
            animating = false;
            // Shows the full text without a cursor, then enters the blink phase as if typing had
            // finished by itself.
            setText(mPrintingText);

            if (mTypeWriterListener != null) {
                mTypeWriterListener.onTypingEnd(mPrintingText);
            }
            callBlink();
        }
    }

    public void endBlinking(){
        if(blinkingAnimating) {
            // Removing the pending run as well as clearing the flag means no further tick redraws
            // the text.
            mHandler.removeCallbacks(mBlinker);
            blinkTicks = 0;
            blinkingAnimating = false;
            setText(mPrintingText);

            if (mTypeWriterListener != null) {
                mTypeWriterListener.onBlinkingEnd(mPrintingText);
            }
        }
    }

    public void setTypeWriterListener(TypeWriterListener typeWriterListener) {
        this.mTypeWriterListener = typeWriterListener;
    }

    public boolean isAnimating(){
        return animating;
    }

    public boolean isBlinkingAnimating() {
        return blinkingAnimating;
    }

    private void removeCallbacks(){
        mHandler.removeCallbacks(mCharacterAdder);
        mHandler.removeCallbacks(mBlinker);
    }

    public interface TypeWriterListener {
        void onTypingStart(String text);
        void onCharacterTyped(String text, int index);
        void onTypingEnd(String text);
        void onBlinkingEnd(String text);
        void onTypingRemoved(String text);
    }
}
