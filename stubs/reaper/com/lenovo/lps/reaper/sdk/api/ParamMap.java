/*
 * Stand-in for the analytics SDK's ParamMap (no registry serves it): the extras of one event,
 * kept in order.
 */
package com.lenovo.lps.reaper.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamMap {
    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    /** An extra in the given slot; slots are kept apart from putExtra's keys by the number. */
    public void put(int slot, String key, String value) {
        extras.put(slot + ":" + key, value);
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
