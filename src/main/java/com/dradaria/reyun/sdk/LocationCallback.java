package com.dradaria.reyun.sdk;

import android.location.Address;
import android.location.Location;

/**
 * Result of a location request; the address is null when it was not asked for or not found.
 */
public interface LocationCallback {

    void locationResult(Location location, Address address);
}
