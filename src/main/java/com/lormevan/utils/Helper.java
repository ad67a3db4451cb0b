package com.lormevan.utils;

import java.util.HashMap;
import java.util.Map;

public class Helper {
    /**
     * Global map shared across activities. Entries stay until removed or the process ends.
     */
    public static Map<String, Object> data;
    /**
     * Stores generic data which can be used for communication cross activities
     */
    static {
        data = new HashMap<String, Object>();
    }
}
