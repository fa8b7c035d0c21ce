package appfront.location;

import com.lanrotro.appfront.LocationServiceRegistry;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * One location fix. Accuracies are in meters, speed in meters per second and course in degrees;
 * a value that is not known is -1.
 */
public class Location {
    @Nonnull public final LocationCoordinate2D coordinate;
    public final double altitude;
    public final double horizontalAccuracy;
    public final double verticalAccuracy;
    @Nonnull public final Date timestamp;
    public final double speed;
    public final double course;

    public Location(@Nonnull LocationCoordinate2D coordinate, double altitude, double horizontalAccuracy,
                    double verticalAccuracy, @Nonnull Date timestamp, double speed, double course) {
        this.coordinate = coordinate;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.timestamp = timestamp;
        this.speed = speed;
        this.course = course;
    }

    /**
     * Returns the direct distance in meters to the other location, or a negative value if it
     * cannot be determined.
     */
    public double distanceFromLocation(@Nonnull Location location) {
        return LocationServiceRegistry.getService().distanceMeters(this, location);
    }
}
