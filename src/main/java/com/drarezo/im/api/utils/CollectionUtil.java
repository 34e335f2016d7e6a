package com.drarezo.im.api.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Collection comparison for the IM client.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * True when both hold the same elements with the same counts, in any order. Two nulls are
     * equal; null and a collection are not.
     */
    public static boolean isEqualCollection(Collection<?> a, Collection<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        Map<Object, Integer> counts = new HashMap<>();
        for (Object o : a) {
            Integer n = counts.get(o);
            counts.put(o, n == null ? 1 : n + 1);
        }
        for (Object o : b) {
            Integer n = counts.get(o);
            if (n == null || n == 0) {
                return false;
            }
            counts.put(o, n - 1);
        }
        return true;
    }
}
