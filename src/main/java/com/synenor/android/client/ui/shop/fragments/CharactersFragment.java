/*
 * Shop page that lists every Character value with its bought and in-use state and handles both
 * buying and selecting. ALIEN_1 always counts as bought, and it is in use when no active character
 * is stored. Setup and the characters-changed observer apply the same state rules, and the
 * coins-changed observer only rechecks buy buttons of unbought items. A click on a bought item
 * makes it active; a click on an unbought item adds it to the cached set and deducts its price.
 * Each change is signalled through the shared UserViewModel and, for a logged-in user, mirrored to
 * the cloud.
 */
package com.synenor.android.client.ui.shop.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.synenor.android.R;
import com.synenor.android.client.models.Character;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.shop.adapters.CharactersAdapter;
import com.synenor.android.client.ui.shop.items.CharacterItem;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CharactersFragment extends BaseFragment implements CharactersAdapter.OnBuyClickListener {

    private UserViewModel mViewModel;

    private RecyclerView characters;
    private CharactersAdapter adapter;

    /**
     * Balance snapshot, refreshed by the coins observer and used by onClick to compute the balance
     * after a purchase.
     */
    private int coins;

    public static CharactersFragment newInstance() {
        return new CharactersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_characters, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);

        characters = findViewById(R.id.characters);

        adapter = new CharactersAdapter(getContext());

        coins = Facade.getInstance().cache().getCoins(getContext());

        List<CharacterItem> charactersList = new ArrayList<>();

        // The active character is stored by enum name; null means none has been chosen yet.
        String activeCharacter = Facade.getInstance().cache().getActiveCharacter(getContext());
        Set<String> boughtCharacters = Facade.getInstance().cache().getCharacters(getContext());

        for (Character character : Character.values()) {
            CharacterItem item = new CharacterItem(character);

            // With no active character stored, ALIEN_1 is shown in use and no other item is. With
            // "ALIEN_1" stored, the result is the same. With another name stored, only that
            // character is in use.
            if (character == Character.ALIEN_1) {
                item.setUsed(activeCharacter == null || character.name().equals(activeCharacter));
                item.setBought(true);
            } else {
                item.setUsed(activeCharacter != null && character.name().equals(activeCharacter));
                item.setBought(boughtCharacters.contains(character.name()));
            }

            // The buy-disabled flag is set only for unbought items; for bought items it keeps its
            // default.
            if (!item.isBought()) {
                item.setBuyDisabled(coins < item.getCharacter().getPrice());
            }

            charactersList.add(item);
        }

        adapter.addItems(charactersList);

        adapter.setListener(this);

        characters.setAdapter(adapter);

        // Rechecks only unbought items, e.g. a price of 200 against 150 coins keeps buying
        // disabled.
        mViewModel.getCoinsChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean coinsChanged) {
                coins = Facade.getInstance().cache().getCoins(getContext());

                for (int i = 0; i < adapter.getItemCount(); i++) {
                    CharacterItem characterItem = adapter.getItem(i);

                    if (!characterItem.isBought()) {
                        characterItem.setBuyDisabled(coins < characterItem.getCharacter().getPrice());
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });

        // Rebuilds the bought and in-use flags from the cache with the same rules as setup, so a
        // selection or purchase made here or in another observer of this view model is shown.
        mViewModel.getCharactersChanged().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean charactersChanged) {
                String activeCharacter = Facade.getInstance().cache().getActiveCharacter(getContext());
                Set<String> boughtCharacters = Facade.getInstance().cache().getCharacters(getContext());

                for (int i = 0; i < adapter.getItemCount(); i++) {
                    CharacterItem item = adapter.getItem(i);

                    Character character = item.getCharacter();

                    if (character == Character.ALIEN_1) {
                        item.setUsed(activeCharacter == null || character.name().equals(activeCharacter));
                        item.setBought(true);
                    } else {
                        item.setUsed(activeCharacter != null && character.name().equals(activeCharacter));
                        item.setBought(boughtCharacters.contains(character.name()));
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Taking the adapter off detaches the rows, which stops their endless animations.
        characters.setAdapter(null);
    }

    @Override
    public void onClick(CharacterItem characterItem) {
        // Selecting a bought character only changes the active name; the balance is untouched.
        if (characterItem.isBought()) {
            Facade.getInstance().cache().setActiveCharacter(getContext(), characterItem.getCharacter().name());
            mViewModel.setCharactersChanged();

            if (AppLoginManager.isUserLoggedIn()) {
                // The name sent to the cloud is read back from the cache after it was stored.
                Facade.getInstance().cloud().updateCharacter(getUserId(), Facade.getInstance().cache().getActiveCharacter(getContext()));
            }
        } else {
            // The cached set is copied, so the set returned by the cache is not modified in place;
            // the copy with the new name is written back.
            Set<String> newSet = new java.util.HashSet<>(Facade.getInstance().cache().getCharacters(getContext()));
            newSet.add(characterItem.getCharacter().name());
            Facade.getInstance().cache().setCharacters(getContext(), newSet);
            mViewModel.setCharactersChanged();

            // The price comes from the Character value and is subtracted from the snapshot, e.g.
            // 300 coins minus 200 stores 100.
            Facade.getInstance().cache().setCoins(getContext(), coins - characterItem.getCharacter().getPrice());

            mViewModel.setCoinsChanged();

            if (AppLoginManager.isUserLoggedIn()) {
                // The cloud call receives the balance read back from the cache after the
                // deduction, together with the bought character's name.
                Facade.getInstance().cloud().addCharacter(getUserId(), Facade.getInstance().cache().getCoins(getContext()), characterItem.getCharacter().name());
            }
        }
    }
}
