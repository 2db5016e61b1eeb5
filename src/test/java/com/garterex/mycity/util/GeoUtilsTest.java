package com.garterex.mycity.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest {

    @Test
    public void distanceIsInKilometresToOneDecimal() {
        // One degree of latitude at the equator is 110.574 km on the WGS84 ellipsoid
        assertEquals(110.6f, GeoUtils.distanceInKm(0f, 0f, 1f, 0f), 0.0001f);
        assertEquals(0f, GeoUtils.distanceInKm(12.5f, 77.5f, 12.5f, 77.5f), 0f);
    }
}
