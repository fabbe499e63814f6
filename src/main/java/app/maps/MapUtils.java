/*
 * Builds a mutable HashMap from key/value pairs in argument order; a later duplicate key
 * overwrites the earlier value.
 */
package app.maps;

import app.tuple.KeyValue;

import java.util.HashMap;

public final class MapUtils {
    private MapUtils() {}

    public static HashMap<String, Object> mapOf(KeyValue... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
