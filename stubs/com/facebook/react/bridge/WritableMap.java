/*
 * Stand-in for React Native's WritableMap: the members this project calls, over a real map.
 */
package com.facebook.react.bridge;

public interface WritableMap {
    void putInt(String key, int value);

    int getInt(String key);

    boolean hasKey(String key);
}
