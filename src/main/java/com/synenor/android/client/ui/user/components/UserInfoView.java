/*
 * Shows one UserInfo entry as an image plus text, and sizes its frame from its own layout. On a
 * bounds change, level1's height is set to 0.566 of its width, capped at the view's height by
 * shrinking the width instead. A tenth of that height becomes the padding of infoContainer, and
 * that padding divided by 1.4 pads the image and the text scroller. The UserInfo enum pairs
 * drawable and string resource IDs and can pick one of its constants at random.
 */
package com.synenor.android.client.ui.user.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.synenor.android.R;
import com.synenor.android.client.components.TypeWriterView;

import java.util.Random;

public class UserInfoView extends LinearLayout {

    private ImageView level1;
    private LinearLayout infoContainer;
    private ImageView image;
    private ScrollView textContainer;
    private TypeWriterView text;

    public UserInfoView(Context context) {
        this(context, null);
    }

    public UserInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * dynamic chooses TypeWriterView.animateText with 50 as its second argument; otherwise the
     * text is set at once. The image is replaced in both cases.
     */
    public void setInfo(UserInfo userInfo, boolean dynamic) {
        image.setImageDrawable(ContextCompat.getDrawable(getContext(), userInfo.getDrawableId()));
        if (dynamic) {
            text.animateText(userInfo.getStringId(), 50);
        } else {
            text.setText(userInfo.getStringId());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Sizes level1 at a height:width ratio of 0.566. For width 1000 the height is 566; if
            // the view is only 400 tall, the height caps at 400 and the width becomes (int)(400 /
            // 0.566) = 706.
            int paddingHeight = (int) (level1.getWidth() * 0.566f);
            if (paddingHeight > getHeight()) {
                paddingHeight = getHeight();
                level1.getLayoutParams().width = (int) (paddingHeight / 0.566f);
            } else {
                level1.getLayoutParams().height = paddingHeight;
            }
            level1.requestLayout();
            // Compound assignment narrows back to int, so 400 becomes 40 and 566 becomes 56.
            paddingHeight *= 0.1f;
            infoContainer.setPadding(paddingHeight, paddingHeight, paddingHeight, paddingHeight);
            // Inner padding is the outer padding divided by 1.4 and truncated, so 40 gives 28 on
            // each side.
            image.setPadding((int) (paddingHeight / 1.4f),
                    (int) (paddingHeight / 1.4),
                    (int) (paddingHeight / 1.4f),
                    (int) (paddingHeight / 1.4f));
            textContainer.setPadding((int) (paddingHeight / 1.4f),
                    (int) (paddingHeight / 1.4f),
                    (int) (paddingHeight / 1.4f),
                    (int) (paddingHeight / 1.4f));
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_user_info, this);
        level1 = findViewById(R.id.level_1);
        infoContainer = findViewById(R.id.info_container);
        image = findViewById(R.id.image);
        textContainer = findViewById(R.id.text_container);
        text = findViewById(R.id.text);
    }

    /**
     * Twenty-five constants, each pairing a drawable and a string resource. Some drawables are
     * shared, such as the solar system, sun and moon images, while every string ID is distinct.
     */
    public enum UserInfo {
        INFO_1(R.drawable.ic_user_info_satellite, R.string.user_info_1),
        INFO_2(R.drawable.ic_user_info_spacecraft, R.string.user_info_2),
        INFO_3(R.drawable.ic_user_info_silent, R.string.user_info_3),
        INFO_4(R.drawable.ic_user_info_space_suit, R.string.user_info_4),
        INFO_5(R.drawable.ic_user_info_solar_system, R.string.user_info_5),
        INFO_6(R.drawable.ic_user_info_sun, R.string.user_info_6),
        INFO_7(R.drawable.ic_user_info_tree, R.string.user_info_7),
        INFO_8(R.drawable.ic_user_info_diamond, R.string.user_info_8),
        INFO_9(R.drawable.ic_user_info_sunset, R.string.user_info_9),
        INFO_10(R.drawable.ic_user_info_solar_system, R.string.user_info_10),
        INFO_11(R.drawable.ic_user_info_footprints, R.string.user_info_11),
        INFO_12(R.drawable.ic_user_info_moon, R.string.user_info_12),
        INFO_13(R.drawable.ic_user_info_sun, R.string.user_info_13),
        INFO_14(R.drawable.ic_user_info_god, R.string.user_info_14),
        INFO_15(R.drawable.ic_user_info_usa, R.string.user_info_15),
        INFO_16(R.drawable.ic_user_info_sand_bucket, R.string.user_info_16),
        INFO_17(R.drawable.ic_user_info_pluto, R.string.user_info_17),
        INFO_18(R.drawable.ic_user_info_sea, R.string.user_info_18),
        INFO_19(R.drawable.ic_user_info_thunderstorm, R.string.user_info_19),
        INFO_20(R.drawable.ic_user_info_earth, R.string.user_info_20),
        INFO_21(R.drawable.ic_user_info_space, R.string.user_info_21),
        INFO_22(R.drawable.ic_user_info_moon, R.string.user_info_22),
        INFO_23(R.drawable.ic_user_info_astronaut, R.string.user_info_23),
        INFO_24(R.drawable.ic_user_info_pen, R.string.user_info_24),
        INFO_25(R.drawable.ic_user_info_buzz, R.string.user_info_25);

        private int drawableId;
        private int stringId;

        UserInfo(int drawableId, int stringId) {
            this.drawableId = drawableId;
            this.stringId = stringId;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public int getStringId() {
            return stringId;
        }

        /**
         * Each call makes a new Random and returns one of the 25 constants with equal chance, so
         * repeats between calls are possible.
         */
        public static UserInfo random() {
            Random random = new Random();
            UserInfo[] values = UserInfo.values();
            return values[random.nextInt(values.length)];
        }
    }
}
