package cn.dradaria.paycomponent.utils;

import java.util.Map;

/**
 * Adds the channel id that the pay server expects to a request, unless the caller gave one.
 */
public class NeoGameBridge {
    private static final String CHANNEL_ID = "channel_id";

    public static void addChannelIdToMap(Map<String, ? super String> map, String packageName) {
        if (map != null && !map.containsKey(CHANNEL_ID)) {
            map.put(CHANNEL_ID, "nubia");
        }
    }
}
