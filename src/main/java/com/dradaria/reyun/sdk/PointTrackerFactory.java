/*
 * Returns a new ReYunPointTracker wrapping the given manager on every call.
 */
package com.dradaria.reyun.sdk;

/**
 * Point tracker factory
 *
 */
public class PointTrackerFactory {
    public static IPointTracker getDefaultPointTracker(ReYunSDKManager reYunSDK) {
        return new ReYunPointTracker(reYunSDK);
    }
}
