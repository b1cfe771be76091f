/*
 * Reads typed values out of the loosely typed action maps, where a number may arrive as any Number
 * type.
 */
package com.lanbero.gamesdk.common.utils;

import java.util.Map;

public class SafeMap {

    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map<String, Object> map, String key, T def) {
        // The default's runtime class becomes the target. So a default of 2 asks for an Integer,
        // and a null default leaves no class, in which case the raw value is returned unchecked.
        return transformTo(map, key, def, def == null ? null : (Class<T>) def.getClass());
    }

    // The value under key as cls: a null map or a missing key gives def, a key holding null gives
    // null, a number becomes cls's number type, and a value of any other type gives def.
    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map<String, Object> map, String key, T def, Class<T> cls) {
        if (map == null || !map.containsKey(key))
            return def;
        Object value = map.get(key);
        if (value == null || cls == null)
            return (T) value;
        // Only Integer and Long targets are converted. For an Integer target, 5.0 and 5.7 both
        // give 5; an Integer 600 checked against a Double default gives the default.
        if (value instanceof Number && cls == Integer.class)
            value = ((Number) value).intValue();
        else if (value instanceof Number && cls == Long.class)
            value = ((Number) value).longValue();
        return cls.isInstance(value) ? cls.cast(value) : def;
    }
}
