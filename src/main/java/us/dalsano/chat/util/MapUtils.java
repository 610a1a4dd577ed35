package us.dalsano.chat.util;

import java.util.Map;
import java.util.Objects;

public class MapUtils {

    /** The first key mapped to the value, or null. */
    public static String getKeyByValue(Map<String, String> map, String value) {
        // Linear scan; "first" follows the map's iteration order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Objects.equals lets a null value match a null entry.
            if (Objects.equals(entry.getValue(), value)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
