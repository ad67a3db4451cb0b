/*
 * History list with no overrides, so a full list evicts its oldest entry.
 */
package com.lormevan.utils;

public class History extends Feature{

    public History() {
        super();
    }

    public History(String key, int max) {
        super(key, max);
    }

}
