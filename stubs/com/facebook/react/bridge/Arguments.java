/*
 * Stand-in for React Native's Arguments: creates WritableMaps backed by a java.util.HashMap.
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        Map<String, Object> values = new HashMap<>();
        return new WritableMap() {
            @Override
            public void putInt(String key, int value) {
                values.put(key, value);
            }

            @Override
            public int getInt(String key) {
                // A missing key throws NullPointerException here; React Native throws
                // NoSuchKeyException.
                return (Integer) values.get(key);
            }

            @Override
            public boolean hasKey(String key) {
                return values.containsKey(key);
            }
        };
    }
}
