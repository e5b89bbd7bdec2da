/*
 * Signals changes to user data: coins, owned characters, name, active character and auth state
 * each have a Boolean LiveData that its setter fires with null. Observers learn only that
 * something changed and must read the new state elsewhere. The getters expose read-only LiveData,
 * so only these setters fire events. Every setter uses setValue and must run on the main thread.
 */
package com.synenor.android.client.view_models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class UserViewModel extends ViewModel {

    private MutableLiveData<Boolean> coinsChanged = new MutableLiveData<>();
    private MutableLiveData<Boolean> charactersChanged = new MutableLiveData<>();
    private MutableLiveData<Boolean> nameChanged = new MutableLiveData<>();
    private MutableLiveData<Boolean> activeCharacterChanged = new MutableLiveData<>();
    private MutableLiveData<Boolean> authChanged = new MutableLiveData<>();

    public LiveData<Boolean> getCoinsChanged() {
        return coinsChanged;
    }

    public void setCoinsChanged() {
        // Repeated calls fire again even though the stored value stays null.
        coinsChanged.setValue(null);
    }

    public LiveData<Boolean> getCharactersChanged() {
        return charactersChanged;
    }

    public void setCharactersChanged() {
        this.charactersChanged.setValue(null);
    }

    public LiveData<Boolean> getNameChanged() {
        return nameChanged;
    }

    public void setNameChanged() {
        this.nameChanged.setValue(null);
    }

    public LiveData<Boolean> getActiveCharacterChanged() {
        return activeCharacterChanged;
    }

    public void setActiveCharacterChanged() {
        this.activeCharacterChanged.setValue(null);
    }

    public LiveData<Boolean> getAuthChanged() {
        return authChanged;
    }

    public void setAuthChanged() {
        this.authChanged.setValue(null);
    }
}
