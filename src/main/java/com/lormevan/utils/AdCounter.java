/*
 * Returns true on the first call and on every sixth call after it, counting across the whole
 * process.
 */
package com.lormevan.utils;

public class AdCounter {
    private static int count=0;
    private static final int displayRate = 6;
    public static boolean check(){
        boolean displayAd=(count % displayRate) ==0;
        count++;
        return displayAd;
    }
}
