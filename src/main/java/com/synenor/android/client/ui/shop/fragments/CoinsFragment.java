/*
 * Shows the coin shop as a list with three kinds of rows: a free row unlocked by watching a
 * rewarded video ad, one row per SKU delivered by the billing view model, and a gift-code row. The
 * rows are built only when the billing listener set in onActivityCreated answers, and a LiveData
 * of pending flags then updates matching SKU rows in place. Coin grants write the last claim time
 * and the new balance to the cache, tell the shared user view model, and push the balance to the
 * cloud for logged-in users. The free row is added first, so every refresh of it notifies adapter
 * position 0, and a countdown timer keeps its button text current until the wait ends.
 */
package com.synenor.android.client.ui.shop.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.material.snackbar.Snackbar;
import com.synenor.android.R;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.shop.adapters.CoinsAdapter;
import com.synenor.android.client.ui.shop.dialogs.GiftDialog;
import com.synenor.android.client.ui.shop.items.CoinItem;
import com.synenor.android.client.ui.shop.listeners.FreeCoinsAdListener;
import com.synenor.android.client.ui.shop.listeners.SkuDetailsGetterListener;
import com.synenor.android.client.utils.AppCountDownSecondsTimer;
import com.synenor.android.client.utils.AppLoginManager;
import com.synenor.android.client.view_models.BillingViewModel;
import com.synenor.android.client.view_models.UserViewModel;
import com.synenor.android.common.facade.Facade;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Receives buy clicks from CoinsAdapter and sends each one to the handler for its row type.
 */
public class CoinsFragment extends BaseFragment implements CoinsAdapter.OnBuyClickListener {

    private BillingViewModel billingViewModel;
    private UserViewModel userViewModel;
    private CoinsAdapter adapter;
    private RecyclerView details;
    private ProgressBar loading;
    /**
     * One ad instance is shared by every free-coins click; its listener is replaced on each click
     * and cleared in onDestroyView.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Holds the latest countdown started for the free row, so onDestroyView can cancel it.
     */
    private AppCountDownSecondsTimer freeCoinsTimer;

    public CoinsFragment() {}

    public static CoinsFragment newInstance() {
        return new CoinsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_coins, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both view models are scoped to the activity, so other fragments of the same activity
        // share them, including the coinsChanged signal that IconsFragment observes.
        billingViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        userViewModel = new ViewModelProvider(getActivity()).get(UserViewModel.class);

        details = findViewById(R.id.details);
        loading = findViewById(R.id.loading);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());

        adapter = new CoinsAdapter(getContext());
        // With no item animator, the notifyItemChanged call made on every timer tick does not play
        // a change animation on the free row.
        details.setItemAnimator(null);

        // The view model outlives this view: an answer that comes once the view is gone, or made
        // anew, is dropped.
        final View view = getView();
        billingViewModel.setSkuDetailsGetterNotified(new SkuDetailsGetterListener() {
            @Override
            public void onResponse(List<SkuDetails> skuDetails, Map<String, Boolean> pendingMap) {
                if (getView() != view) {
                    return;
                }
                loading.setVisibility(View.GONE);
                details.setVisibility(View.VISIBLE);
                // The free row is added before any other row, which is why its later refreshes
                // notify position 0.
                addFreeItem();
                for (SkuDetails details : skuDetails) {
                    CoinItem coinItem = new CoinItem();
                    // A SKU that matches none of the three resources still gets a row with its
                    // price and details, but no icon, name or coin amount.
                    if (details.getSku().equals(getString(R.string.bag_sku))) {
                        coinItem.setIconId(R.drawable.ic_coins_bag);
                        coinItem.setNameId(R.string.bag);
                        coinItem.setCoins(getInteger(R.integer.shop_coins_bag_value));
                    } else if (details.getSku().equals(getString(R.string.barrel_sku))) {
                        coinItem.setIconId(R.drawable.ic_coins_barrel);
                        coinItem.setNameId(R.string.barrel);
                        coinItem.setCoins(getInteger(R.integer.shop_coins_barrel_value));
                    } else if (details.getSku().equals(getString(R.string.chest_sku))) {
                        coinItem.setIconId(R.drawable.ic_coins_chest);
                        coinItem.setNameId(R.string.chest);
                        coinItem.setCoins(getInteger(R.integer.shop_coins_chest_value));
                    }
                    coinItem.setPrice(details.getPrice());

                    boolean pending;
                    // The null check comes before unboxing, so a SKU missing from the map counts
                    // as not pending instead of throwing.
                    if (pendingMap.get(details.getSku()) != null && pendingMap.get(details.getSku())) {
                        pending = true;
                    } else {
                        pending = false;
                    }
                    if (pending) {
                        coinItem.setBuyText(getString(R.string.pending));
                    } else {
                        coinItem.setBuyText(getString(R.string.purchase));
                    }
                    // Pending rows are disabled, so a second purchase of the same SKU cannot start
                    // while one is pending.
                    coinItem.setDisabled(pending);
                    coinItem.setPending(pending);
                    coinItem.setDetails(details);

                    adapter.addItem(coinItem);
                }

                // The gift row is always last, and its price field carries description text
                // instead of a price.
                CoinItem giftCoinItem = new CoinItem(CoinItem.CoinType.GIFT);
                giftCoinItem.setIconId(R.drawable.ic_coins_gift);
                giftCoinItem.setNameId(R.string.gift);
                giftCoinItem.setPrice(getString(R.string.coins_gift_description));
                giftCoinItem.setBuyText(getString(R.string.enter));
                adapter.addItem(giftCoinItem);

                // The adapter is attached only after it is filled; on failure it is never attached
                // and the list stays empty.
                adapter.setListener(CoinsFragment.this);
                details.setAdapter(adapter);
            }

            @Override
            public void onFailed() {
                if (getView() != view) {
                    return;
                }
                loading.setVisibility(View.GONE);
                details.setVisibility(View.VISIBLE);
            }
        });

        billingViewModel.getSkuPendingChanged().observe(getViewLifecycleOwner(),
                new Observer<Pair<String, Boolean>>() {
            @Override
            public void onChanged(Pair<String, Boolean> pair) {
                // Only billing rows carry SkuDetails, so the null check skips the free and gift
                // rows; every row whose SKU equals the changed one is updated and redrawn.
                for (int i = 0; i < adapter.getItemCount(); ++i) {
                    CoinItem item = adapter.getItem(i);
                    if (item.getDetails() != null && item.getDetails().getSku().equals(pair.first)) {
                        if (pair.second) {
                            item.setBuyText(getString(R.string.pending));
                        } else {
                            item.setBuyText(getString(R.string.purchase));
                        }
                        item.setDisabled(pair.second);
                        item.setPending(pair.second);
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    private void addFreeItem() {
        CoinItem coinItem = new CoinItem(CoinItem.CoinType.FREE);
        coinItem.setIconId(R.drawable.ic_coins_free);
        coinItem.setNameId(R.string.free);
        coinItem.setPrice(getString(R.string.coins_free_description));
        coinItem.setCoins(getInteger(R.integer.shop_coins_free_value));

        // Last claim time in milliseconds; for example, with a 24-hour wait and a claim 23 hours
        // ago, now is before waited and the row starts disabled with 3600 seconds left.
        long lastFreeCoinsLong = Facade.getInstance().cache().getLastFreeCoins(getContext());
        DateTime now = new DateTime();
        DateTime last = new DateTime(lastFreeCoinsLong);
        DateTime waited = last.plusHours(getInteger(R.integer.shop_free_coins_waiting_in_hours));
        if (now.isBefore(waited)) {
            coinItem.setDisabled(true);
            // Subtracting now's milliseconds from waited gives a DateTime whose millis equal the
            // remaining time; dividing by 1000 truncates it to whole seconds.
            int validation = (int) (waited.minus(now.getMillis()).getMillis() / 1000);
            coinItem.setBuyText(getFreeCoinsBuyText(validation));
            startFreeCoinsTimer(coinItem, validation);
        } else {
            // The ad is loaded ahead of time so that a tap on the enabled row can show it at once.
            loadRewardedVideoAd();
            coinItem.setBuyText(getString(R.string.watch));
        }
        adapter.addItem(coinItem);
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.coins_rewarded_video_ad_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onClick(CoinItem item) {
        if (item.getType() == CoinItem.CoinType.FREE) {
            onFreeClicked(item);
        } else if (item.getType() == CoinItem.CoinType.BILLING) {
            // Billing rows hand their SkuDetails to the shared billing view model; this fragment
            // does nothing more for a purchase.
            billingViewModel.setSkuDetailsPurchased(item.getDetails());
        } else if (item.getType() == CoinItem.CoinType.GIFT) {
            onGiftClicked();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the ad listener and cancelling the timer stop ad callbacks and ticks from
        // touching this view's adapter once the view is gone.
        mRewardedVideoAd.setRewardedVideoAdListener(null);
        if (freeCoinsTimer != null) {
            freeCoinsTimer.cancel();
        }
    }

    private void onFreeClicked(CoinItem item) {
        // A loaded ad is shown at once; otherwise the row shows a loading state and the ad is
        // shown as soon as loading succeeds.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.setRewardedVideoAdListener(new FreeCoinsAdListener() {
                @Override
                public void onAdClosed(boolean awardCoins) {
                    onFreeCoinsAdClosed(awardCoins, item);
                }
            });
            mRewardedVideoAd.show();
        } else {
            item.setLoading(true);
            adapter.notifyItemChanged(0);
            mRewardedVideoAd.setRewardedVideoAdListener(new FreeCoinsAdListener() {
                @Override
                public void onAdLoadingFinished(boolean loaded) {
                    if (loaded) {
                        mRewardedVideoAd.show();
                    } else {
                        showFreeCoinsError(R.string.failure_loading_video_ad, item);
                    }
                    // Loading is cleared after either outcome, so a failed load leaves the row
                    // usable for the snackbar retry.
                    item.setLoading(false);
                    adapter.notifyItemChanged(0);
                }

                @Override
                public void onAdClosed(boolean awardCoins) {
                    onFreeCoinsAdClosed(awardCoins, item);
                }
            });
            loadRewardedVideoAd();
        }
    }

    private void onFreeCoinsAdClosed(boolean awardCoins, CoinItem item) {
        if (awardCoins) {
            item.setDisabled(true);
            // The countdown runs for the full wait minus one second; with a 24-hour wait that is
            // 24 * 3600 - 1 = 86399 seconds.
            startFreeCoinsTimer(item,
                    getInteger(R.integer.shop_free_coins_waiting_in_hours) * 60 * 60 - 1);
            // The saved time is what addFreeItem reads when the list is next built, so the row
            // stays disabled across new views of this fragment.
            Facade.getInstance().cache().setLastFreeCoins(getContext(), new Date().getTime());
            int amount = Facade.getInstance().cache().getCoins(getContext());
            // The balance is read, increased by the row's coin amount and written back to the
            // cache before observers are told.
            Facade.getInstance().cache().setCoins(getContext(), amount + item.getCoins());
            userViewModel.setCoinsChanged();

            if (AppLoginManager.isUserLoggedIn()) {
                // The balance is read again from the cache so the cloud gets the stored value.
                int coins = Facade.getInstance().cache().getCoins(getContext());
                Facade.getInstance().cloud().updateCoins(getUserId(), coins);
            }
        } else {
            showFreeCoinsError(R.string.error, item);
        }
    }

    /**
     * Each tick rewrites the free row's text with the time left; on finish the row is enabled
     * again and its text goes back to the watch label.
     */
    private void startFreeCoinsTimer(CoinItem item, int seconds) {
        freeCoinsTimer = new AppCountDownSecondsTimer(seconds,
                new AppCountDownSecondsTimer.SecondsTimerListener() {
            @Override
            public void onTick(long secondsUntilFinished) {
                item.setBuyText(getFreeCoinsBuyText((int) secondsUntilFinished));
                adapter.notifyItemChanged(0);
            }

            @Override
            public void onFinish() {
                item.setDisabled(false);
                item.setBuyText(getString(R.string.watch));
                adapter.notifyItemChanged(0);
            }
        });
        freeCoinsTimer.start();
    }

    /**
     * Example: 3725 seconds gives totalMinutes 62, hours 1, minutes 2, seconds 5, so the text is
     * "01:02:05"; "00" sets only a minimum, so 100 or more hours print in full.
     */
    private String getFreeCoinsBuyText(int totalSeconds) {
        DecimalFormat decimalFormat = new DecimalFormat("00");
        int totalMinutes = (totalSeconds / 60);
        int hours = totalMinutes / 60;
        int minutes = totalMinutes - (hours * 60);
        int seconds = totalSeconds - (totalMinutes * 60);
        return String.format("%s:%s:%s", decimalFormat.format(hours),
                decimalFormat.format(minutes), decimalFormat.format(seconds));
    }

    private void showFreeCoinsError(int messageId, CoinItem item) {
        // The try-again action calls onFreeClicked again with the same row, repeating the
        // show-or-load path.
        Snackbar.make(details, messageId, Snackbar.LENGTH_LONG)
                .setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE)
                .setAction(R.string.try_again, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onFreeClicked(item);
                    }
                }).show();
    }

    private void onGiftClicked() {
        GiftDialog dialog = new GiftDialog(getContext());
        dialog.setListener(new GiftDialog.GiftDialogListener() {
            @Override
            public void onSuccess(final int amount) {
                // Only non-negative amounts get an explicit "+", because NumberFormat already
                // prints the minus of negative amounts; for example, 1500 becomes "+1,500" in
                // locales that group with commas.
                String message = String.format("%s, %s%s %s",
                        getString(R.string.success_gift_code),
                        amount >= 0 ? "+" : "",
                        NumberFormat.getInstance().format(amount),
                        getString(R.string.coins_lowercase));
                Snackbar snackbar = Snackbar.make(details, message, Snackbar.LENGTH_LONG);
                snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                snackbar.show();

                int newValue = Facade.getInstance().cache().getCoins(getContext()) + amount;
                // Negative gift amounts cannot take the balance below zero; for example, 100 plus
                // -300 is stored as 0.
                newValue = Math.max(0, newValue);
                Facade.getInstance().cache().setCoins(getContext(), newValue);
                userViewModel.setCoinsChanged();

                if (AppLoginManager.isUserLoggedIn()) {
                    newValue = Facade.getInstance().cache().getCoins(getContext());
                    Facade.getInstance().cloud().updateCoins(getUserId(), newValue);
                }
            }
        });
        dialog.show();
    }
}
