/*
 * Settings map built as a copy of the given values; sub extracts one namespace of keys.
 */
package ru.seltevo.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of settings.
 */
public class Setup extends HashMap<String, String> {
    public Setup(Map<String, String> values) {
        super(values);
    }

    /**
     * The entries whose keys start with prefix, with the prefix cut off.
     */
    public Map<String, String> sub(String prefix) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> e : entrySet()) {
            // Plain prefix match: "mod.3." takes mod.3.a as a but not mod.31.a, and an empty
            // prefix returns every entry.
            if (e.getKey().startsWith(prefix)) {
                result.put(e.getKey().substring(prefix.length()), e.getValue());
            }
        }
        return result;
    }
}
