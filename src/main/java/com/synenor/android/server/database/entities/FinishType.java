package com.synenor.android.server.database.entities;

/*
    Hold all possible ways game can end
 */
public enum FinishType
{
    /**
     * Order matters if the enum is stored by ordinal, so new values should be added at the end.
     */
    AD_CLICKED,
    TIME_OVER
}
