package com.dradaria.reyun.sdk;

import org.json.JSONObject;

/**
 * Point tracker: records an event, or runs a command such as "batch" or "fetchpolicy".
 */
public interface IPointTracker {

    void track(String name, JSONObject data);

    void release();
}
