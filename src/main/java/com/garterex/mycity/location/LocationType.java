package com.garterex.mycity.location;

/**
 * What a location request delivers beside the Location itself: LAT_LONG gives "latitude,longitude".
 */
public enum LocationType {
    LAT_LONG
}
