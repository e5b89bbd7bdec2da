/*
 * Gives subclasses shortcuts for reading user data from the facade cache, looking up views and
 * reading resources, plus a firstTime flag for the first start.
 */
package com.synenor.android.client.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.synenor.android.common.facade.Facade;

public class BaseFragment extends Fragment {

    protected String getUserId() {
        return Facade.getInstance().cache().getUserId(getContext());
    }

    protected String getUserName() {
        return Facade.getInstance().cache().getUserName(getContext());
    }

    /**
     * Returns null before the view is created or after it is destroyed, so callers must check the
     * result.
     */
    protected <T extends View> T findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    protected int getInteger(int id) {
        return getResources().getInteger(id);
    }

    protected int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    protected Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(getContext(), id);
    }

    public boolean onBackPressed() {
        return true;
    }

    /**
     * True from onCreate until the first onStart. A subclass that reads it in its own onStart must
     * do so before calling super.onStart(), which clears it.
     */
    protected boolean firstTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstTime = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        firstTime = false;
    }
}
