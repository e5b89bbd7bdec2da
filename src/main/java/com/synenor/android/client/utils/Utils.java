package com.synenor.android.client.utils;

import java.util.Random;

public class Utils {

    /**
     * Returns a new random eight-digit code, from 10000000 to 99999999, which replaces the gift
     * code once it has been redeemed.
     */
    public static String generateGiftCode() {
        int from = 10000000, to = 100000000;
        // nextInt(90000000) gives 0 to 89999999; adding from keeps every code at eight digits.
        int code = new Random().nextInt((to - from)) + from;
        return String.valueOf(code);
    }
}
