package com.litesuits.common.assist;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for litesuits' Check, which no registry serves: null or empty tests for the strings,
 * lists and maps the app passes.
 */
public class Check {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
