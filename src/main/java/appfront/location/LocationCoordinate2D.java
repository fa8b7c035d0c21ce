/*
 * Holds a latitude and longitude pair, set once by the constructor, with no range checks.
 */
package appfront.location;

/**
 * Latitude and longitude in degrees.
 */
public class LocationCoordinate2D {
    public final double latitude;
    public final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
