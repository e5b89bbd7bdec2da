package com.synenor.android.server.firestore.entities;

/**
 * Realtime Database gift node: the code a user types and the coins it gives. Needs the public
 * no-argument constructor and getter/setter pairs for mapping.
 */
public class Gift {

    /**
     * Compared as text; once redeemed it is replaced by a new code from Utils.generateGiftCode.
     */
    private String code;
    /**
     * Coins to add; may be negative.
     */
    private int value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
