/*
 * Checks under Robolectric the values CacheFacade reports for a new player: 1000 coins, ability
 * counts of 2, 2 and 1, and sound and vibration switched on. It then checks that a coin change
 * made through one instance is read back by another.
 */
package com.synenor.android.common.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.synenor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheFacadeTest {

    @Test
    public void newPlayerStartsWithTheGivenStateAndChangesAreKept() {
        Context context = RuntimeEnvironment.getApplication();
        // the app's resources come through aapt and Robolectric
        assertEquals("Black", context.getResources().getResourceEntryName(R.style.Black));

        CacheFacade cache = new CacheFacade();
        assertEquals(1000, cache.getCoins(context));
        assertEquals(2, cache.getSlowMotionAbilityCount(context));
        assertEquals(2, cache.getGoldenSquareAbilityCount(context));
        assertEquals(1, cache.getExtraTimeAbilityCount(context));
        assertTrue(cache.getSound(context));
        assertTrue(cache.getVibrate(context));

        cache.setCoins(context, 250);
        // A fresh CacheFacade sees 250, so the value is kept outside the instance that set it.
        assertEquals(250, new CacheFacade().getCoins(context));
    }
}
