/*
 * Plain bean holding the returned elevation; its no-argument constructor and setter allow it to be
 * filled by deserialization.
 */
package com.jallenix.easyqthlocator.elevation.lambda;

public class ElevationResponse {
    public Double getElevation() {
        return elevation;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }

    public ElevationResponse() {
    }

    public ElevationResponse(Double elevation) {
        this.elevation = elevation;
    }

    Double elevation;
}
