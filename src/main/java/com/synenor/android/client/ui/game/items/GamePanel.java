/*
 * Lays out one round of clickable squares inside a RelativeLayout. It builds one button per Square
 * in a keyed map, places it by margins, and starts scale or coin animators that it stores in the
 * shared GameAnimatorHelper. Clicks on every button it creates go through onClick to a single
 * GamePanelListener. Ordinary GameButtons and the timed extra-heart button reach that listener
 * through separate callbacks. setGameAnimationHelper must be called before createGameButtons,
 * because that method stores animators in the helper without a null check.
 */
package com.synenor.android.client.ui.game.items;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.synenor.android.R;
import com.synenor.android.client.models.Square;
import com.synenor.android.client.models.SquareType;
import com.synenor.android.client.ui.game.components.GameButton;
import com.synenor.android.client.ui.game.components.ProgressHeartGameButton;
import com.synenor.android.client.ui.game.utils.GameAnimatorHelper;
import com.synenor.android.client.ui.game.utils.GameButtonHelper;
import com.synenor.android.client.ui.game.utils.GameButtonType;
import com.synenor.android.client.ui.game.utils.GameConstants;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.client.utils.SquareBounceInterpolator;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.database.entities.FinishType;

import java.util.Map;

public class GamePanel extends RelativeLayout implements View.OnClickListener {

    /**
     * Callback that forAllGameButtons applies to each GameButton child.
     */
    public interface GameButtonAction {
        void doAction(GameButton gameButton);
    }

    /**
     * Receives clicks routed from onClick; clicks are dropped while no listener is set.
     */
    public interface GamePanelListener {
        void onGameButtonClicked(GameButton gameButton);

        void onExtraHeartTaken(ProgressHeartGameButton gameButton);
    }

    private GamePanelListener listener;
    private Animation bounceAnimation;
    /**
     * Read only inside createGameButtons, so a change affects the next round built, not animators
     * already running.
     */
    private boolean slowMotionEnabled;
    /**
     * Shared by the XML bounce animation and the red and ad scale animators created per round.
     */
    private SquareBounceInterpolator bounceInterpolator;
    private GameAnimatorHelper gameAnimatorHelper;

    public GamePanel(Context context) {
        this(context, null);
    }

    public GamePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        slowMotionEnabled = false;
        initBounceAnimation();
    }

    private void initBounceAnimation() {
        bounceInterpolator = new SquareBounceInterpolator(0.2, 20);
        bounceAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        bounceAnimation.setInterpolator(bounceInterpolator);
        bounceAnimation.setDuration(2000);
    }

    public void reset() {
        slowMotionEnabled = false;
    }

    public void setSlowMotionEnabled(boolean slowMotionEnabled) {
        this.slowMotionEnabled = slowMotionEnabled;
    }

    public void setListener(GamePanelListener listener) {
        this.listener = listener;
    }

    public void setGameAnimationHelper(GameAnimatorHelper gameAnimationHelper) {
        this.gameAnimatorHelper = gameAnimationHelper;
    }

    /**
     * Only buttons whose isSyneNor() is true change; all other buttons keep their current alpha.
     */
    public void setSyneNorGameButtonsAlpha(final float alpha) {
        forAllGameButtons(new GameButtonAction() {
            @Override
            public void doAction(GameButton gameButton) {
                if(gameButton.isSyneNor()) {
                    gameButton.setAlpha(alpha);
                }
            }
        });
    }

    /**
     * The same AlphaAnimation instance is started on every matching button, so they fade in step.
     */
    public void startRedAndAdGameButtonsAlphaAnimation(final AlphaAnimation animation) {
        forAllGameButtons(new GameButtonAction() {
            @Override
            public void doAction(GameButton gameButton) {
                if(gameButton.isSyneNor()) {
                    // Alpha is forced to 1 so the animation starts from full opacity rather than
                    // from a value left by setSyneNorGameButtonsAlpha.
                    gameButton.setAlpha(1f);
                    gameButton.startAnimation(animation);
                }
            }
        });
    }

    /**
     * clearAnimation stops any running alpha animation so it no longer drives the drawn opacity.
     * Alpha 1 then undoes setSyneNorGameButtonsAlpha.
     */
    public void resetGameButtonsAlpha() {
        forAllGameButtons(new GameButtonAction() {
            @Override
            public void doAction(GameButton gameButton) {
                if(gameButton.isSyneNor()) {
                    gameButton.clearAnimation();
                    gameButton.setAlpha(1);
                }
            }
        });
    }

    public void clearGameButtons(final boolean removableOnly) {
        forAllGameButtons(new GameButtonAction() {
            @Override
            public void doAction(GameButton gameButton) {
                // With removableOnly true, only buttons flagged remove-on-click are removed; the
                // coin clears that flag, so it stays. With false, every GameButton goes. Animators
                // held in gameAnimatorHelper are not touched here.
                if (removableOnly && gameButton.isRemoveOnClick() || !removableOnly) {
                    gameButton.clearAnimation();
                    removeView(gameButton);
                }
            }
        });
    }

    public void createGameButtons(Map<Integer, Square> squares, GameButtonType buttonType) {
        // Example: with slow motion on, the red, coin and ad animators run for 4000 ms instead of
        // 2000.
        final long otherAnimDuration = slowMotionEnabled ? 4000 : 2000;
        // Stays 1 for any button type not listed below; the listed types read their cached icon
        // level.
        int levelIconNum = 1;
        if(buttonType == GameButtonType.STARS) {
            levelIconNum = Facade.getInstance().cache().getStarsIconLevel(getContext());
        } else if(buttonType == GameButtonType.FRUITS) {
            levelIconNum = Facade.getInstance().cache().getFruitsIconLevel(getContext());
        } else if(buttonType == GameButtonType.CANDIES) {
            levelIconNum = Facade.getInstance().cache().getCandiesIconLevel(getContext());
        } else if(buttonType == GameButtonType.ANIMALS) {
            levelIconNum = Facade.getInstance().cache().getAnimalsIconLevel(getContext());
        } else if(buttonType == GameButtonType.BEACH) {
            levelIconNum = Facade.getInstance().cache().getBeachIconLevel(getContext());
        }
        // The red square is always built, so its key must be in the map; otherwise squares.get
        // returns null and setViewPosAndSize throws a NullPointerException on getSize.
        GameButton gb = new GameButton(getContext(), SquareType.RED);
        setViewPosAndSize(gb, squares.get(GameConstants.RED_ID));
        setGameButtonAttributes(gb, GameButtonHelper.getInstance().getRedDrawable(buttonType,levelIconNum), false, getInteger(R.integer.red_square_padding));
        gameAnimatorHelper.put(GameConstants.RED_ANIMATOR_ID, AppAnimator.create().addScale(gb, 0.3f, 1.0f).withDuration(otherAnimDuration).withInterpolator(bounceInterpolator).start());
        addView(gb);
        // Plus-time, heart and coin get a button only when their key is mapped; plus-time and
        // heart get no animator.
        if(squares.get(GameConstants.PLUS_TIME_ID) != null) {
            gb = new GameButton(getContext(), SquareType.PLUS_TIME);
            setViewPosAndSize(gb, squares.get(GameConstants.PLUS_TIME_ID));
            setGameButtonAttributes(gb, R.drawable.ic_timer, false, getInteger(R.integer.plus_time_square_padding));
            addView(gb);
        }
        if(squares.get(GameConstants.HEART_ID) != null) {
            gb = new GameButton(getContext(), SquareType.HEART);
            setViewPosAndSize(gb, squares.get(GameConstants.HEART_ID));
            setGameButtonAttributes(gb, R.drawable.ic_heart, false, getInteger(R.integer.heart_square_padding));
            addView(gb);
        }
        if(squares.get(GameConstants.COIN_ID) != null) {
            gb = new GameButton(getContext(), SquareType.COIN);
            // Keeps the coin on the panel after a click, so clearGameButtons(true) skips it.
            gb.setRemoveOnClick(false);
            setViewPosAndSize(gb, squares.get(GameConstants.COIN_ID));
            setGameButtonAttributes(gb, R.drawable.ic_coin, false, getInteger(R.integer.coin_square_padding));
            // The coin spins 0 to 360 degrees around Y while hopping 50 px up and back, repeating
            // without end.
            gameAnimatorHelper.put(GameConstants.COIN_ANIMATOR_ID, AppAnimator.create().addRotationY(gb, 0, 360).addTranslationY(gb, 0, -50, 0).withDuration(otherAnimDuration).withRepeatInfinite().withAccelerateDecelerateInterpolator().start());
            addView(gb);
        }
        // Ad squares start at key 5; their animators are stored from id 200 upward
        for(int i = 0; squares.get(GameConstants.AD_STARTING_ID + i) != null; i++) {
            // The loop stops at the first missing key, so ad squares need consecutive keys; a gap
            // hides every ad square after it. Each ad gets a random drawable for the current type
            // and level.
            gb = new GameButton(getContext(), SquareType.AD);
            setViewPosAndSize(gb, squares.get(GameConstants.AD_STARTING_ID + i));
            setGameButtonAttributes(gb, GameButtonHelper.getInstance().getRandomAdDrawable(buttonType, levelIconNum), false, getInteger(R.integer.ad_square_padding));
            gameAnimatorHelper.put(GameConstants.AD_STARTING_ANIMATOR_ID + i, AppAnimator.create().addScale(gb, 0.3f, 1.0f).withDuration(otherAnimDuration).withInterpolator(bounceInterpolator).start());
            addView(gb);
        }
    }

    /**
     * Adds a timed extra-heart button tagged with the given FinishType. The timer comes from the
     * finish_game_time_in_seconds resource converted to milliseconds, so 5 becomes 5000. The
     * button is not a GameButton target here: clicks on it reach onExtraHeartTaken.
     */
    public void addProgressExtraHeart(Square square, FinishType finishType) {
        ProgressHeartGameButton extraHeartButton = new ProgressHeartGameButton(getContext());
        setViewPosAndSize(extraHeartButton, square);
        extraHeartButton.setFinishType(finishType);
        int timeInMillis = getInteger(R.integer.finish_game_time_in_seconds) * 1000;
        extraHeartButton.start(timeInMillis);
        extraHeartButton.setOnClickListener(this);
        addView(extraHeartButton);
    }

    @Override
    public void onClick(View view) {
        if(listener == null) {
            return;
        }
        // GameButton is tested first, so a view matching both types is reported as an ordinary
        // button click.
        if (view instanceof GameButton) {
            listener.onGameButtonClicked((GameButton)view);
        } else if (view instanceof ProgressHeartGameButton) {
            listener.onExtraHeartTaken((ProgressHeartGameButton) view);
        }
    }

    /**
     * Size sets both width and height in pixels, and left and top become margins from the panel's
     * top-left corner.
     */
    public void setViewPosAndSize(View v, Square s) {
        int size = s.getSize();
        int left = s.getLeft();
        int top = s.getTop();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.leftMargin = left;
        params.topMargin = top;
        v.setLayoutParams(params);
    }

    /**
     * The bounceAnimation parameter shadows the field, hence this.bounceAnimation below; every
     * call in this class passes false.
     */
    public void setGameButtonAttributes(GameButton button, int imageId, boolean bounceAnimation, int padding) {
        button.setImageDrawable(ContextCompat.getDrawable(getContext(), imageId));
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(this);
        if (bounceAnimation) {
            button.startAnimation(this.bounceAnimation);
        }
    }

    public void forAllGameButtons(GameButtonAction action) {
        // Walks children from last to first, so an action that removes the current view, as
        // clearGameButtons does, does not shift the indices still to visit.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            if (view instanceof GameButton) {
                action.doAction((GameButton) view);
            }
        }
    }

    private int getInteger(int id) {
        return getResources().getInteger(id);
    }

}
