/*
 * Shows the user's cached characters as swipeable pages and reports the chosen one to a listener.
 * onCreate reads the active character name and the owned character names from the cache, builds a
 * list with ALIEN_1 first and the rest after it, and hands that list to CharactersAdapter inside a
 * ViewPager2. Both the arrow buttons and swipes move the pager, and updateArrows hides any arrow
 * that would step past either end. Enter passes the character on the current page to the Listener;
 * enter and cancel both dismiss, but only when a listener is set.
 */
package com.synenor.android.client.ui.user.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.synenor.android.R;
import com.synenor.android.client.components.AppButton;
import com.synenor.android.client.models.Character;
import com.synenor.android.client.utils.AppAnimator;
import com.synenor.android.common.facade.Facade;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChangeUserCharacterDialog extends Dialog implements View.OnClickListener {

    private ViewPager2 viewPager;
    private ImageView previous;
    private ImageView next;
    private LinearLayout actions;
    private CharactersAdapter adapter;
    private AppButton ok;
    private AppButton cancel;
    private Listener listener;

    public ChangeUserCharacterDialog(@NonNull Context context) {
        super(context, R.style.UserDialog);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_change_user_character);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        viewPager = findViewById(R.id.view_pager);
        previous = findViewById(R.id.previous);
        next = findViewById(R.id.next);
        actions = findViewById(R.id.actions);
        ok = findViewById(R.id.enter);
        cancel = findViewById(R.id.cancel);

        String activeCharacterName = Facade.getInstance().cache().getActiveCharacter(getContext());
        // Copying into a new HashSet drops duplicate names and lets ALIEN_1 be removed without
        // changing the collection the cache returned. The other characters then follow in the
        // set's iteration order, not in the cache's order.
        Set<String> charactersName = new java.util.HashSet<>(Facade.getInstance().cache().getCharacters(getContext()));

        // Remove default character from the list to add it forcefully as the first character
        charactersName.remove(Character.ALIEN_1.name());
        List<Character> characters = new ArrayList<>();
        // ALIEN_1 is added even when it was not among the cached names, so the list, and with it
        // the pager, always has at least one page.
        characters.add(Character.ALIEN_1);
        for (String characterName : charactersName) {
            characters.add(Character.get(characterName));
        }

        adapter = new CharactersAdapter(characters);
        viewPager.setAdapter(adapter);
        // The page index equals the list position. If the active character is not in the list,
        // indexOf returns -1, and ViewPager2 clamps that to page 0.
        viewPager.setCurrentItem(characters.indexOf(Character.get(activeCharacterName)));
        // Called directly because the page callback is only registered below, so it does not
        // report this first selection.
        updateArrows();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateArrows();
            }
        });

        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        AppAnimator.create()
                .addAlpha(actions, 0, 1)
                .withDuration(500)
                .withAccelerateDecelerateInterpolator()
                .start();
    }

    /**
     * Hides previous on the first page and next on the last page. With only ALIEN_1 in the list,
     * index 0 is also itemCount - 1, so both arrows are hidden.
     */
    private void updateArrows() {
        previous.setVisibility(viewPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
        next.setVisibility(viewPager.getCurrentItem() == adapter.getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enter || v.getId() == R.id.cancel) {
            // With no listener, enter and cancel do nothing and the dialog stays open.
            if (listener == null) {
                return;
            }
            if (v.getId() == R.id.enter && adapter != null) {
                listener.onUserCharacterChanged(adapter.getCharacter(viewPager.getCurrentItem()));
            }
            dismiss();

        } else if (v.getId() == R.id.previous || v.getId() == R.id.next) {
            // The tapped arrow shrinks to 0.8 and returns to full size over 200 ms.
            AppAnimator.create()
                    .addScale(v, 1f, 0.8f, 1f)
                    .withDuration(200)
                    .start();

            // Example: on page 2 of 4 items, next gives 3, the last page, and updateArrows then
            // hides next. Arrows are GONE at the ends, so the step never leaves 0..itemCount-1.
            int newPosition = viewPager.getCurrentItem() + (v.getId() == R.id.previous ? -1 : 1);
            viewPager.setCurrentItem(newPosition, true);
            updateArrows();
        }
    }

    /**
     * Each page inflates one item layout and shows one character's drawable. The adapter holds the
     * list passed in by reference and does not copy it.
     */
    private class CharactersAdapter extends RecyclerView.Adapter<CharactersAdapter.CharactersViewHolder> {

        private List<Character> characters;

        private CharactersAdapter(List<Character> characters) {
            this.characters = characters;
        }

        public Character getCharacter(int position) {
            return characters.get(position);
        }

        @NonNull
        @Override
        public CharactersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.item_dialog_change_user_character, parent, false);

            return new CharactersViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CharactersViewHolder holder, int position) {
            holder.image.setImageDrawable(ContextCompat.getDrawable(getContext(), getCharacter(position).getDrawableId()));
        }

        @Override
        public int getItemCount() {
            return characters.size();
        }

        private class CharactersViewHolder extends RecyclerView.ViewHolder {

            ImageView image;

            public CharactersViewHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * Called only from enter, with the character on the current page; cancel never calls it.
     */
    public interface Listener {
        void onUserCharacterChanged(Character character);
    }
}
