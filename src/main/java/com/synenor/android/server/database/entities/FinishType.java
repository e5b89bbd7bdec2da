package com.synenor.android.server.database.entities;

/*
    Hold all possible ways game can end
 */
public enum FinishType
{
    /**
     * Order matters because the enum is stored by ordinal (see AppDatabase), so new values should
     * be added at the end.
     */
    AD_CLICKED,
    TIME_OVER
}
