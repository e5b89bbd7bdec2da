/*
 * Turns the achievement counters kept in the app cache into progress items, advances those
 * counters after each game, and pays out rewards for reached goals. Each of the five achievement
 * kinds is a ladder of enum tiers plus a stored collect index naming the next tier still to be
 * paid. Game clicks, game speed and game combo count qualifying games, so their counter is split
 * across tiers by subtracting each tier's game count. Total clicks and sequence combo compare one
 * running value against absolute tier thresholds. The update methods write the cache first and
 * mirror the new value to the cloud only when a user is logged in.
 */
package com.synenor.android.client.utils;

import android.content.Context;

import com.synenor.android.R;
import com.synenor.android.client.ui.achievements.items.AchievementItem;
import com.synenor.android.client.ui.achievements.items.AchievementReward;
import com.synenor.android.client.ui.achievements.items.AchievementType;
import com.synenor.android.client.ui.achievements.utils.AchievementGameClicks;
import com.synenor.android.client.ui.achievements.utils.AchievementGameCombo;
import com.synenor.android.client.ui.achievements.utils.AchievementGameSpeed;
import com.synenor.android.client.ui.achievements.utils.AchievementSequenceCombo;
import com.synenor.android.client.ui.achievements.utils.AchievementTotalClicks;
import com.synenor.android.common.facade.Facade;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static; all state lives in the cache and cloud reached through Facade.
 */
public class AchievementHelper {

    /**
     * Builds the game-clicks item from the count of qualifying games and the collect index. The
     * loop subtracts each tier's game count and stops at the first tier the remainder does not
     * reach, or at the tier the remainder exactly fills when that tier awaits collection. With
     * tiers of 5 and 10 games: counter 7 and collect 1 give tier 1 at 2 of 10; counter 5 and
     * collect 0 give tier 0 at 5 of 5, a reached goal; counter 5 and collect 1 give tier 1 at 0 of
     * 10.
     */
    public static AchievementItem getGameClicksAchievement(Context context, int lastGameClicks, int collect) {
        AchievementItem item = new AchievementItem(lastGameClicks, collect, AchievementType.GAME_CLICKS);
        AchievementGameClicks result = null;
        for (int i = 0; i < AchievementGameClicks.values().length; i++) {
            AchievementGameClicks current = AchievementGameClicks.values()[i];
            // The exact-fill case keeps a full but unpaid tier showing with value equal to max;
            // without the collect check the item would move to the next tier at zero.
            if ((lastGameClicks == current.getGames() && collect == i) || lastGameClicks < current.getGames()) {
                result = current;
                break;
            }
            // The parameter doubles as the remainder, so after the loop it holds progress within
            // the chosen tier.
            lastGameClicks -= current.getGames();
        }

        // No tier stopped the walk, so the counter passed every tier; the item is marked completed
        // and gets no value, bounds or reward here.
        if (result == null) {
            item.setCompleted(true);
        } else {
            item.setValue(lastGameClicks);
            item.setDescription(context.getString(R.string.games_clicks_achievement_text, result.getClicks(), result.getGames()));
            item.setMaxValue(result.getGames());
            item.setReward(result.getReward());
        }
        return item;
    }

    /**
     * Builds the total-clicks item, where tiers are absolute click thresholds. Reached tiers whose
     * index differs from collect are skipped, and the walk stops at the first unreached tier or at
     * the collect index. With thresholds 100 and 500: total 600 and collect 1 give tier 1 with min
     * 100, max 500 and value 600, a reached goal; total 300 and collect 1 give 300 between 100 and
     * 500.
     */
    public static AchievementItem getTotalClicksAchievement(Context context, int totalClicks, int collect) {
        AchievementItem item = new AchievementItem(totalClicks, collect, AchievementType.TOTAL_CLICKS);
        AchievementTotalClicks result = null;
        // Holds the last skipped threshold, which becomes the progress lower bound; it stays 0 for
        // the first tier.
        int previous = 0;
        for (int i = 0; i < AchievementTotalClicks.values().length; i++) {
            AchievementTotalClicks current = AchievementTotalClicks.values()[i];
            // Stopping at the collect index even when later tiers are also reached offers one tier
            // per item at a time; getTotalReward repeats to pay the rest.
            if (totalClicks >= current.getClicks() && collect != i) {
                previous = current.getClicks();
            } else {
                result = current;
                break;
            }
        }

        // Null only once every tier is reached and collect lies outside the tier indexes.
        if (result == null) {
            item.setCompleted(true);
        } else {
            item.setValue(totalClicks);
            item.setDescription(context.getString(R.string.total_clicks_achievement_text, result.getClicks()));
            item.setMinValue(previous);
            item.setMaxValue(result.getClicks());
            item.setReward(result.getReward());
        }

        return item;
    }

    /**
     * Same walk as getGameClicksAchievement over the game-speed ladder; since && binds tighter
     * than ||, the condition matches that method's despite the missing inner parentheses.
     */
    public static AchievementItem getGameSpeedAchievement(Context context, int lastGameSpeed, int collect) {
        AchievementItem item = new AchievementItem(lastGameSpeed, collect, AchievementType.GAME_SPEED);
        AchievementGameSpeed result = null;
        for (int i = 0; i < AchievementGameSpeed.values().length; i++) {
            AchievementGameSpeed current = AchievementGameSpeed.values()[i];
            if (lastGameSpeed == current.getGames() && collect == i || lastGameSpeed < current.getGames()) {
                result = current;
                break;
            }
            lastGameSpeed -= current.getGames();
        }

        if (result == null) {
            item.setCompleted(true);
        } else {
            item.setValue(lastGameSpeed);
            item.setDescription(context.getString(R.string.games_speed_achievement_text, result.getGames(), result.getSpeed()));
            item.setMaxValue(result.getGames());
            item.setReward(result.getReward());
        }
        return item;
    }

    /**
     * Same shape as getTotalClicksAchievement, comparing the best sequence combo against absolute
     * combo thresholds.
     */
    public static AchievementItem getSequenceComboAchievement(Context context, int lastSequenceCombo, int collect) {
        AchievementItem item = new AchievementItem(lastSequenceCombo, collect, AchievementType.SEQUENCE_COMBO);
        AchievementSequenceCombo result = null;
        int previous = 0;
        for (int i = 0; i < AchievementSequenceCombo.values().length; i++) {
            AchievementSequenceCombo current = AchievementSequenceCombo.values()[i];
            if (lastSequenceCombo >= current.getCombos() && collect != i) {
                previous = current.getCombos();
            } else {
                result = current;
                break;
            }
        }

        if (result == null) {
            item.setCompleted(true);
        } else {
            item.setValue(lastSequenceCombo);
            item.setDescription(context.getString(R.string.sequence_combo_achievement_text, result.getCombos()));
            item.setMinValue(previous);
            item.setMaxValue(result.getCombos());
            item.setReward(result.getReward());
        }
        return item;
    }

    /**
     * Same walk as getGameClicksAchievement over the game-combo ladder.
     */
    public static AchievementItem getGameComboAchievement(Context context, int lastGameCombo, int collect) {
        AchievementItem item = new AchievementItem(lastGameCombo, collect, AchievementType.GAME_COMBO);
        AchievementGameCombo result = null;
        for (int i = 0; i < AchievementGameCombo.values().length; i++) {
            AchievementGameCombo current = AchievementGameCombo.values()[i];
            if (lastGameCombo == current.getGames() && collect == i || lastGameCombo < current.getGames()) {
                result = current;
                break;
            }
            lastGameCombo -= current.getGames();
        }

        if (result == null) {
            item.setCompleted(true);
        } else {
            item.setValue(lastGameCombo);
            item.setDescription(context.getString(R.string.games_combo_achievement_text, result.getGames(), result.getCombos()));
            item.setMaxValue(result.getGames());
            item.setReward(result.getReward());
        }
        return item;
    }

    /**
     * Returns the tier a new qualifying game would count toward, or null. The walk stops at the
     * first tier the remainder is below, and that tier is returned only when its index equals
     * collect. With tiers of 5 and 10 and collect 0, counter 4 returns tier 0, while counter 5
     * walks on to tier 1 and returns null, so a full tier blocks further counting until it is
     * collected. Null also results once the counter passes every tier.
     */
    public static AchievementGameClicks getCurrentAchievementGameClicks(int lastGameClicks, int collect) {
        AchievementGameClicks result = null;
        for (int i = 0; i < AchievementGameClicks.values().length; i++) {
            AchievementGameClicks current = AchievementGameClicks.values()[i];
            if (lastGameClicks < current.getGames()) {
                if (collect == i) {
                    result = current;
                }
                break;
            }
            lastGameClicks -= current.getGames();
        }

        return result;
    }

    /**
     * Index of the tier the counter falls in, found by the same subtraction; a counter past every
     * tier yields the tier count. With tiers 5 and 10: counter 7 gives 1, counter 15 gives 2.
     */
    public static int getCurrentGameClicksCollect(int lastGameClicks) {
        int collect = AchievementGameClicks.values().length;
        for (int i = 0; i < AchievementGameClicks.values().length; i++) {
            AchievementGameClicks current = AchievementGameClicks.values()[i];
            if (lastGameClicks < current.getGames()) {
                collect = i;
                break;
            }

            lastGameClicks -= current.getGames();
        }

        return collect;
    }

    /**
     * Game-speed counterpart of getCurrentAchievementGameClicks, with the same null cases.
     */
    public static AchievementGameSpeed getCurrentAchievementGameSpeed(int lastGameSpeed, int collect) {
        AchievementGameSpeed result = null;
        for (int i = 0; i < AchievementGameSpeed.values().length; i++) {
            AchievementGameSpeed current = AchievementGameSpeed.values()[i];
            if (lastGameSpeed < current.getGames()) {
                if (collect == i) {
                    result = current;
                }
                break;
            }
            lastGameSpeed -= current.getGames();
        }

        return result;
    }

    /**
     * Game-speed counterpart of getCurrentGameClicksCollect.
     */
    public static int getCurrentGameSpeedCollect(int lastGameSpeed) {
        int collect = AchievementGameSpeed.values().length;
        for (int i = 0; i < AchievementGameSpeed.values().length; i++) {
            AchievementGameSpeed current = AchievementGameSpeed.values()[i];
            if (lastGameSpeed < current.getGames()) {
                collect = i;
                break;
            }
            lastGameSpeed -= current.getGames();
        }

        return collect;
    }

    /**
     * Game-combo counterpart of getCurrentAchievementGameClicks.
     */
    public static AchievementGameCombo getCurrentAchievementGameCombo(int lastGameCombo, int collect) {
        AchievementGameCombo result = null;
        for (int i = 0; i < AchievementGameCombo.values().length; i++) {
            AchievementGameCombo current = AchievementGameCombo.values()[i];
            if (lastGameCombo < current.getGames()) {
                if (collect == i) {
                    result = current;
                }
                break;
            }
            lastGameCombo -= current.getGames();
        }

        return result;
    }

    /**
     * Game-combo counterpart of getCurrentGameClicksCollect.
     */
    public static int getCurrentGameComboCollect(int lastGameCombo) {
        int collect = AchievementGameCombo.values().length;
        for (int i = 0; i < AchievementGameCombo.values().length; i++) {
            AchievementGameCombo current = AchievementGameCombo.values()[i];
            if (lastGameCombo < current.getGames()) {
                collect = i;
                break;
            }
            lastGameCombo -= current.getGames();
        }

        return collect;
    }

    /**
     * Absolute ladders need no walk: the collect index picks the tier directly, and a negative or
     * too large index gives null.
     */
    public static AchievementTotalClicks getCurrentAchievementTotalClicks(int collect) {
        AchievementTotalClicks result;
        if (collect >= 0 && collect < AchievementTotalClicks.values().length) {
            result = AchievementTotalClicks.values()[collect];
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Index of the first tier whose threshold exceeds the total, or the tier count if none does.
     * With thresholds 100 and 500: total 50 gives 0, 300 gives 1, 600 gives 2.
     */
    public static int getCurrentTotalClickCollect(int totalClicks) {
        int collect = AchievementTotalClicks.values().length;
        int previous = 0;
        for (int i = 0; i < AchievementTotalClicks.values().length; i++) {
            AchievementTotalClicks current = AchievementTotalClicks.values()[i];
            if (totalClicks >= previous && totalClicks < current.getClicks()) {
                collect = i;
                break;
            }
            previous = current.getClicks();
        }

        return collect;
    }

    /**
     * Sequence-combo counterpart of getCurrentAchievementTotalClicks.
     */
    public static AchievementSequenceCombo getCurrentAchievementSequenceCombo(int collect) {
        AchievementSequenceCombo result;
        if (collect >= 0 && collect < AchievementSequenceCombo.values().length) {
            result = AchievementSequenceCombo.values()[collect];
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Sequence-combo counterpart of getCurrentTotalClickCollect, over combo thresholds.
     */
    public static int getCurrentSequenceComboCollect(int lastSequenceCombo) {
        int collect = AchievementSequenceCombo.values().length;
        int previous = 0;
        for (int i = 0; i < AchievementSequenceCombo.values().length; i++) {
            AchievementSequenceCombo current = AchievementSequenceCombo.values()[i];
            if (lastSequenceCombo >= previous && lastSequenceCombo < current.getCombos()) {
                collect = i;
                break;
            }
            previous = current.getCombos();
        }

        return collect;
    }

    /**
     * Counts a finished game toward the game-clicks ladder when its clicks meet the active tier's
     * per-game requirement; the counter grows by one, not by the click count. Nothing is counted
     * while the active tier is full and unpaid or once all tiers are passed, because the lookup
     * then returns null.
     */
    public static void updateAchievementGameClicks(Context context, int lastGameClicks) {
        int totalGameClicks = Facade.getInstance().cache().getAchievementGameClicks(context);
        int collect = Facade.getInstance().cache().getAchievementGameClicksCollect(context);
        AchievementGameClicks achievement = getCurrentAchievementGameClicks(totalGameClicks, collect);
        if (achievement != null && lastGameClicks >= achievement.getClicks()) {
            // The cache is written before the cloud, so local progress is kept even without a
            // logged-in user.
            Facade.getInstance().cache().setAchievementGameClicks(context, totalGameClicks + 1);
            updateGameClicksInCloud(context, totalGameClicks + 1);
        }
    }

    /**
     * Adds the game's clicks with no tier check, so the total may pass several thresholds before
     * any is collected.
     */
    public static void updateAchievementTotalClicks(Context context, int lastGameClicks) {
        int totalClicks = Facade.getInstance().cache().getAchievementTotalClicks(context);
        Facade.getInstance().cache().setAchievementTotalClicks(context, totalClicks + lastGameClicks);
        updateTotalClicksInCloud(context, totalClicks + lastGameClicks);
    }

    /**
     * Counts the game when its speed is at least the active tier's speed, under the same blocking
     * rules as updateAchievementGameClicks.
     */
    public static void updateAchievementGameSpeed(Context context, int lastGameSpeed) {
        int totalGameSpeed = Facade.getInstance().cache().getAchievementGameSpeed(context);
        int collect = Facade.getInstance().cache().getAchievementGameSpeedCollect(context);
        AchievementGameSpeed achievement = getCurrentAchievementGameSpeed(totalGameSpeed, collect);
        if (achievement != null && lastGameSpeed >= achievement.getSpeed()) {
            Facade.getInstance().cache().setAchievementGameSpeed(context, totalGameSpeed + 1);
            updateGameSpeedInCloud(context, totalGameSpeed + 1);
        }
    }

    /**
     * Keeps only the best combo; a lower or equal value leaves cache and cloud untouched.
     */
    public static void updateAchievementSequenceCombo(Context context, int lastSequenceCombo) {
        int totalCombo = Facade.getInstance().cache().getAchievementSequenceCombo(context);
        if (lastSequenceCombo > totalCombo) {
            Facade.getInstance().cache().setAchievementSequenceCombo(context, lastSequenceCombo);
            updateSequenceComboInCloud(context, lastSequenceCombo);
        }
    }

    /**
     * Counts the game when its combo is at least the active tier's combo.
     */
    public static void updateAchievementGameCombo(Context context, int lastGameCombo) {
        int currentGameCombo = Facade.getInstance().cache().getAchievementGameCombo(context);
        int collect = Facade.getInstance().cache().getAchievementGameComboCollect(context);
        AchievementGameCombo achievement = getCurrentAchievementGameCombo(currentGameCombo, collect);
        if (achievement != null && lastGameCombo >= achievement.getCombos()) {
            Facade.getInstance().cache().setAchievementGameCombo(context, currentGameCombo + 1);
            updateGameComboInCloud(context, currentGameCombo + 1);
        }
    }

    /**
     * Pays every reached goal and returns the summed reward. Each pass rebuilds all items from the
     * cache, so an item whose collect index just advanced reappears at its next tier and can pay
     * again in the same call. With thresholds 100 and 500, total 600 and collect 0: pass one moves
     * collect to 1, pass two to 2, and pass three builds that item as completed.
     */
    public static AchievementReward getTotalReward(Context context) {
        AchievementReward reward = new AchievementReward();
        boolean complete = false;
        // Keep collecting until no achievement has reached its goal.
        while (!complete) {
            complete = true;
            List<AchievementItem> items = getAchievementItems(context);
            for (AchievementItem item : items) {
                if (item.getValue() >= item.getMaxValue()) {
                    // The new index is written to the cache slot for the item's type, which the
                    // next pass reads back.
                    int collect = item.getLastCollect() + 1;
                    if (item.getType() == AchievementType.GAME_CLICKS) {
                        Facade.getInstance().cache().setAchievementGameClicksCollect(context, collect);
                    } else if (item.getType() == AchievementType.TOTAL_CLICKS) {
                        Facade.getInstance().cache().setAchievementTotalClicksCollect(context, collect);
                    } else if (item.getType() == AchievementType.GAME_SPEED) {
                        Facade.getInstance().cache().setAchievementGameSpeedCollect(context, collect);
                    } else if (item.getType() == AchievementType.SEQUENCE_COMBO) {
                        Facade.getInstance().cache().setAchievementSequenceComboCollect(context, collect);
                    } else if (item.getType() == AchievementType.GAME_COMBO) {
                        Facade.getInstance().cache().setAchievementGameComboCollect(context, collect);
                    }
                    reward.addReward(item.getReward());
                    // Any payment forces another pass; the loop ends after a pass that pays
                    // nothing.
                    complete = false;
                }
            }
        }
        return reward;
    }

    /**
     * One item per type in a fixed order, each built from its cached counter and collect index.
     */
    public static List<AchievementItem> getAchievementItems(Context context) {
        List<AchievementItem> items = new ArrayList<>();
        items.add(getGameClicksAchievement(context, Facade.getInstance().cache().getAchievementGameClicks(context), Facade.getInstance().cache().getAchievementGameClicksCollect(context)));
        items.add(getTotalClicksAchievement(context, Facade.getInstance().cache().getAchievementTotalClicks(context), Facade.getInstance().cache().getAchievementTotalClicksCollect(context)));
        items.add(getGameSpeedAchievement(context, Facade.getInstance().cache().getAchievementGameSpeed(context), Facade.getInstance().cache().getAchievementGameSpeedCollect(context)));
        items.add(getSequenceComboAchievement(context, Facade.getInstance().cache().getAchievementSequenceCombo(context), Facade.getInstance().cache().getAchievementSequenceComboCollect(context)));
        items.add(getGameComboAchievement(context, Facade.getInstance().cache().getAchievementGameCombo(context), Facade.getInstance().cache().getAchievementGameComboCollect(context)));
        return items;
    }

    /**
     * Counts items whose value has reached their maximum, the ones getTotalReward would pay on its
     * first pass.
     */
    public static int getAchievementCount(Context context) {
        List<AchievementItem> items = getAchievementItems(context);
        int result = 0;
        for (AchievementItem item : items) {
            if (item.getValue() >= item.getMaxValue()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Skipped when no user is logged in; the user id comes from the cache.
     */
    private static void updateGameClicksInCloud(Context context, int gameClicks) {
        if (AppLoginManager.isUserLoggedIn()) {
            String userId = Facade.getInstance().cache().getUserId(context);
            Facade.getInstance().cloud().updateGameClicks(userId, gameClicks);
        }
    }

    private static void updateTotalClicksInCloud(Context context, int totalClicks) {
        if (AppLoginManager.isUserLoggedIn()) {
            String userId = Facade.getInstance().cache().getUserId(context);
            Facade.getInstance().cloud().updateTotalClicks(userId, totalClicks);
        }
    }

    private static void updateGameSpeedInCloud(Context context, int gameSpeed) {
        if (AppLoginManager.isUserLoggedIn()) {
            String userId = Facade.getInstance().cache().getUserId(context);
            Facade.getInstance().cloud().updateGameSpeed(userId, gameSpeed);
        }
    }

    private static void updateSequenceComboInCloud(Context context, int sequenceCombo) {
        if (AppLoginManager.isUserLoggedIn()) {
            String userId = Facade.getInstance().cache().getUserId(context);
            Facade.getInstance().cloud().updateSequenceCombo(userId, sequenceCombo);
        }
    }

    private static void updateGameComboInCloud(Context context, int gameCombo) {
        if (AppLoginManager.isUserLoggedIn()) {
            String userId = Facade.getInstance().cache().getUserId(context);
            Facade.getInstance().cloud().updateGameCombo(userId, gameCombo);
        }
    }

}
