/*
 * Device wraps the DeviceInfo driver returned by DeviceRegistry.getInstance() and shares one
 * Device object through currentDevice(), which builds a new one whenever the registry returns a
 * different driver. Most methods pass a single call straight to that driver. Orientation
 * notifications are reference counted, so begin and end calls must be made in pairs. Battery and
 * proximity monitoring are switched on or off directly, with no counting.
 */
package appfront.device;

import com.lanrotro.appfront.DeviceInfo;
import com.lanrotro.appfront.DeviceRegistry;
import com.lanrotro.appfront.Preconditions;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Device {

  // Number of outstanding begin calls for orientation notifications.
  private int orientationNotificationCount;
  @Nonnull
  private DeviceInfo driver;

  // We keep a single instance of the facade and replace it whenever the driver
  // changes.
  @Nullable
  private static Device currentInstance;

  @Nonnull
  public static Device currentDevice() {
    synchronized (Device.class) {
      // Drivers are compared by reference, so when the registry holds a new driver a new facade is
      // made and its orientation count starts again at zero.
      if (currentInstance == null || Preconditions.checkNotNull(currentInstance).driver != DeviceRegistry.getInstance()) {
        currentInstance = new Device(DeviceRegistry.getInstance());
      }
      assert currentInstance != null;
      return currentInstance;
    }
  }

  private Device(@Nonnull DeviceInfo driver) {
    this.driver = driver;
  }

  public boolean isMultitaskingSupported() {
    return driver.isSupported();
  }

  @Nonnull
  public String getName() {
    return driver.getModel();
  }

  @Nonnull
  public String getSystemName() {
    return driver.getPlatform();
  }

  @Nonnull
  public String getSystemVersion() {
    return driver.getSystemVersion();
  }

  @Nonnull
  public SystemType getSystemType() {
    return driver.getSystemType();
  }

  @Nonnull
  public String getModel() {
    return driver.getDeviceModel();
  }

  @Nonnull
  public String getLocalizedModel() {
    return driver.getDeviceName();
  }

  @Nonnull
  @Deprecated
  public UserInterfaceIdiom getUserInterfaceIdiom() {
    return driver.getUserInterfaceIdiom();
  }

  @Nonnull
  public UUID getIdentifierForVendor() {
    return driver.getUuid();
  }

  @Nonnull
  public DeviceOrientation getOrientation() {
    return driver.getOrientation();
  }

  public boolean isGeneratingDeviceOrientationNotifications() {
    return driver.isOrientationListening();
  }

  public void beginGeneratingDeviceOrientationNotifications() {
    // Locks the driver rather than this facade, so two facades that share the same driver also
    // share the lock.
    synchronized (driver) {
      // Listening is turned on for the first begin, and again whenever the driver reports that it
      // is not listening while the count is still above zero.
      if (orientationNotificationCount == 0 || !driver.isOrientationListening()) {
        driver.setOrientationListening(true, this);
      }
      orientationNotificationCount++;
    }
  }

  public void endGeneratingDeviceOrientationNotifications() {
    synchronized (driver) {
      // Only the end that takes the count from 1 to 0 turns listening off. For example, after two
      // begins the first end lowers the count to 1 and the second turns listening off and lowers
      // it to 0. An extra end at 0 has no effect.
      if (orientationNotificationCount == 1) {
        driver.setOrientationListening(false, this);
      }
      if (orientationNotificationCount > 0) {
        --orientationNotificationCount;
      }
    }
  }

  public float getBatteryLevel() {
    return driver.getBatteryLevel();
  }

  public boolean isBatteryMonitoringEnabled() {
    return driver.isBatteryMonitoring();
  }

  public void setBatteryMonitoringEnabled(boolean batteryMonitoringEnabled) {
    // The facade passes itself as the second argument, as the orientation and proximity setters
    // also do.
    driver.setBatteryListening(batteryMonitoringEnabled, this);
  }

  @Nonnull
  public DeviceBatteryState getBatteryState() {
    return driver.getBatteryState();
  }

  public boolean isProximityMonitoringEnabled() {
    return driver.isProximityListening();
  }

  public void setProximityMonitoringEnabled(boolean proximityMonitoringEnabled) {
    driver.setProximityListening(proximityMonitoringEnabled, this);
  }

  public boolean getProximityState() {
    return driver.isProximityNear();
  }

  public void playInputClick() {
    driver.playClickSound();
  }

  public void vibrate() {
    driver.vibrate2();
  }
}
