/*
 * Combines the settings and user preference contracts into the single type that CacheFacade
 * implements.
 */
package com.synenor.android.common.facade;

import com.synenor.android.server.preference.SettingsPrefIfc;
import com.synenor.android.server.preference.UserPrefIfc;

public interface CacheFacadeIfc extends SettingsPrefIfc, UserPrefIfc {
}
