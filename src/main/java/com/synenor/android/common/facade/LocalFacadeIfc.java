/*
 * Defines local storage access entirely by GameTableIfc, adding nothing.
 */
package com.synenor.android.common.facade;

import com.synenor.android.server.database.tables.GameTableIfc;

public interface LocalFacadeIfc extends GameTableIfc {
}
