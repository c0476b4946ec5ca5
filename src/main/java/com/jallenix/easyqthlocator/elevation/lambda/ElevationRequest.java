package com.jallenix.easyqthlocator.elevation.lambda;

/**
 * Argument of the getElevation function: the location whose elevation is asked for. Its fields
 * become the JSON body of the call.
 */
public class ElevationRequest {
    public ElevationRequest(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    double latitude;
    double longitude;
}
