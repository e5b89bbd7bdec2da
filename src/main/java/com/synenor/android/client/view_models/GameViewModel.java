/*
 * Connects game screens through LiveData events. One channel carries the selected background
 * button type and one the result of a finished game. The rest signal navigation clicks and the
 * user leaving. Click setters store null, so observers learn only that the event happened, never a
 * value. Every setter uses setValue and must run on the main thread. An observer attached later
 * still receives the last stored value on becoming active.
 */
package com.synenor.android.client.view_models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.synenor.android.client.models.GameResult;
import com.synenor.android.client.ui.game.utils.GameButtonType;

public class GameViewModel extends ViewModel {

    private MutableLiveData<GameButtonType> backgroundChanged = new MutableLiveData<>();
    private MutableLiveData<GameResult> gameFinished = new MutableLiveData<>();
    private MutableLiveData<Boolean> homeClicked = new MutableLiveData<>();
    private MutableLiveData<Boolean> gameClicked = new MutableLiveData<>();
    private MutableLiveData<Boolean> tutorialClicked = new MutableLiveData<>();
    private MutableLiveData<Boolean> chartClicked = new MutableLiveData<>();
    private MutableLiveData<Boolean> topClicked = new MutableLiveData<>();
    private MutableLiveData<Boolean> shopClicked = new MutableLiveData<>();
    private MutableLiveData<Boolean> achievementsClicked = new MutableLiveData<>();
    private MutableLiveData<Boolean> userClicked = new MutableLiveData<>();
    private MutableLiveData<Boolean> userMoreClicked = new MutableLiveData<>();
    private MutableLiveData<Boolean> userLeaved = new MutableLiveData<>();

    public LiveData<GameButtonType> getBackgroundChanged() {
        return backgroundChanged;
    }

    public void setBackgroundChanged(GameButtonType type) {
        backgroundChanged.setValue(type);
    }

    public LiveData<GameResult> getGameFinished() {
        return gameFinished;
    }

    /**
     * The GameResult is delivered unchanged to every active observer.
     */
    public void setGameFinished(GameResult gameResult) {
        gameFinished.setValue(gameResult);
    }

    public LiveData<Boolean> getChartClicked() {
        return chartClicked;
    }

    public void setChartClicked() {
        // Setting null still notifies observers, and calling it again fires again; observers must
        // not unbox the Boolean, since its value here is null.
        chartClicked.setValue(null);
    }

    public LiveData<Boolean> getTopClicked() {
        return topClicked;
    }

    public void setTopClicked() {
        topClicked.setValue(null);
    }

    public LiveData<Boolean> getAchievementsClicked() {
        return achievementsClicked;
    }

    public void setAchievementsClicked() {
        achievementsClicked.setValue(null);
    }

    public LiveData<Boolean> getShopClicked() {
        return shopClicked;
    }

    public void setShopClicked() {
        shopClicked.setValue(null);
    }

    /**
     * Unlike the getters above, which return read-only LiveData, this one and those after it
     * return MutableLiveData, so holders can set values directly.
     */
    public MutableLiveData<Boolean> getUserLeaved() {
        return userLeaved;
    }

    public void setUserLeaved() {
        userLeaved.setValue(null);
    }

    public MutableLiveData<Boolean> getHomeClicked() {
        return homeClicked;
    }

    public void setHomeClicked() {
        homeClicked.setValue(null);
    }

    public MutableLiveData<Boolean> getUserClicked() {
        return userClicked;
    }

    public void setUserClicked() {
        userClicked.setValue(null);
    }

    public MutableLiveData<Boolean> getUserMoreClicked() {
        return userMoreClicked;
    }

    public void setUserMoreClicked() {
        userMoreClicked.setValue(null);
    }

    public MutableLiveData<Boolean> getGameClicked() {
        return gameClicked;
    }

    public void setGameClicked() {
        gameClicked.setValue(null);
    }

    public MutableLiveData<Boolean> getTutorialClicked() {
        return tutorialClicked;
    }

    public void setTutorialClicked() {
        tutorialClicked.setValue(null);
    }
}
