/*
 * Pairs one FinishType with an int count. GameTable.getFinishTypesCounter returns a list of these
 * exactly as the DAO builds them.
 */
package com.synenor.android.server.database.entities;

public class FinishTypeCounter {
    private FinishType finishType;
    private int count;

    public FinishType getFinishType() {
        return finishType;
    }

    public void setFinishType(FinishType finishType) {
        this.finishType = finishType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
