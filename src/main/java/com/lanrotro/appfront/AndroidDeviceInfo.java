/*
 * Android implementation of DeviceInfo that answers fixed device questions from Build and the
 * display metrics, and turns three kinds of change notifications on and off. Orientation and
 * proximity go to an OrientationMonitor and a ProximityMonitor, both built from the constructor's
 * context. Battery updates come from a BatteryReceiver registered for battery-changed broadcasts.
 * The listening setters, the battery getters and the sound and vibration calls serialize on a
 * private lock object, while getUserInterfaceIdiom and getUuid synchronize on the instance itself.
 * release stops all three sources and drops the context, after which the setters, playClickSound
 * and vibrate2 do nothing.
 */
package com.lanrotro.appfront;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import appfront.device.DeviceBatteryState;
import appfront.device.DeviceOrientation;
import appfront.device.SystemType;
import appfront.device.UserInterfaceIdiom;
import appfront.executor.Executor;

import com.lanrotro.appfront.layer.PlatformLayerFactory;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AndroidDeviceInfo implements DeviceInfo {
    /**
     * Created once in the constructor and kept after release; release only stops its listening.
     */
    @Nonnull
    private final OrientationMonitor orientationMonitor;
    @Nonnull
    private final ProximityMonitor proximityMonitor;
    /**
     * Set by the constructor and cleared by release; the setters, playClickSound, vibrate2 and
     * getUserInterfaceIdiom check it for null before touching platform services.
     */
    @Nullable
    private Context context;
    /**
     * Cached on the first successful getUuid call, so the shared preferences are read at most once
     * per instance.
     */
    @Nullable
    private UUID uuid;
    /**
     * Non-null exactly while battery listening is on; its presence is the battery monitoring flag.
     */
    @Nullable
    private BatteryReceiver batteryReceiver;
    @Nonnull
    private final Object lock = new Object();

    /**
     * Both monitors query the sensor service here, so the context must already be usable when the
     * object is built.
     */
    public AndroidDeviceInfo(@Nonnull Context context) {
        this.context = context;
        this.orientationMonitor = new OrientationMonitor(context);
        this.proximityMonitor = new ProximityMonitor(context);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public String getModel() {
        return Preconditions.checkNotNull(Build.MODEL);
    }

    @Nonnull
    @Override
    public String getPlatform() {
        return "Android";
    }

    @Nonnull
    @Override
    public String getSystemVersion() {
        return Preconditions.checkNotNull(Build.VERSION.RELEASE);
    }

    @Nonnull
    @Override
    public SystemType getSystemType() {
        return SystemType.ANDROID;
    }

    @Nonnull
    @Override
    public String getDeviceModel() {
        return Preconditions.checkNotNull(Build.MODEL);
    }

    @Nonnull
    @Override
    public String getDeviceName() {
        return Preconditions.checkNotNull(Build.MODEL);
    }

    @Nonnull
    @Override
    public UserInterfaceIdiom getUserInterfaceIdiom() {
        synchronized (this) {
            // The platform layer's special-display flag overrides the screen-size check entirely.
            if (PlatformLayerFactory.hasSpecialDisplay) {
                return UserInterfaceIdiom.TV;
            }

            Context context = this.context;
            // After release there is nothing to measure, so PHONE is the fallback.
            if (context == null) {
                return UserInterfaceIdiom.PHONE;
            }

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Smallest screen side in dp decides between phone and tablet
            int screenWidthDpi = Math.min(metrics.widthPixels, metrics.heightPixels) * 160 / metrics.densityDpi;
            // Example: 1080x1920 pixels at 480 dpi gives 1080*160/480 = 360, below 600, so PHONE;
            // 1600x2560 at 320 dpi gives 800, so TABLET. Integer division truncates.
            return screenWidthDpi < 600 ? UserInterfaceIdiom.PHONE : UserInterfaceIdiom.TABLET;
        }
    }

    @Nonnull
    @Override
    public UUID getUuid() {
        synchronized (this) {
            // A random UUID, persisted in the shared preferences on first use
            if (this.uuid == null) {
                Context context = this.context;
                // Fails only when nothing is cached yet; a UUID read before release is still
                // returned afterwards.
                if (context == null) {
                    throw new IllegalStateException();
                }

                // The same string names both the preferences file and the key inside it.
                final String prefs = "appfront.uuid";
                SharedPreferences settings = context.getSharedPreferences(prefs, 0);
                String uuidString = settings.getString(prefs, null);
                // On first use for this install, generate and store a random UUID so later
                // instances read back the same value.
                if (uuidString == null) {
                    uuidString = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(prefs, uuidString);
                    // commit writes synchronously, and the instance monitor is held, so two
                    // threads of this object cannot each generate a different UUID.
                    editor.commit();
                }

                // UUID.fromString throws IllegalArgumentException if the stored value is not valid
                // UUID text.
                this.uuid = UUID.fromString(uuidString);
            }

            assert this.uuid != null;
            return this.uuid;
        }
    }

    @Override
    public DeviceOrientation getOrientation() {
        // Not locked; the monitor reports UNKNOWN unless it is listening.
        return this.orientationMonitor.getOrientation();
    }

    @Override
    public boolean isOrientationListening() {
        synchronized (this.lock) {
            return this.orientationMonitor.isListening();
        }
    }

    @Override
    public void setOrientationListening(boolean listening, @Nonnull Object listener) {
        synchronized (this.lock) {
            // Acts only on a real change and only before release; repeating the current flag is a
            // no-op, and a new listener passed while already listening is ignored.
            if (this.isOrientationListening() != listening && this.context != null) {
                if (listening) {
                    this.orientationMonitor.startListening(listener);
                } else {
                    this.orientationMonitor.stopListening();
                }
            }
        }
    }

    @Override
    public float getBatteryLevel() {
        synchronized (this.lock) {
            // -1 means no data: either battery listening is off or the last broadcast lacked a
            // level or scale.
            return this.batteryReceiver != null ? this.batteryReceiver.getBatteryLevel() : -1.0F;
        }
    }

    @Override
    public boolean isBatteryMonitoring() {
        synchronized (this.lock) {
            return this.batteryReceiver != null;
        }
    }

    @Override
    public void setBatteryListening(boolean listening, @Nonnull Object listener) {
        synchronized (this.lock) {
            Executor executor = Executor.uiExecutor();
            Context context = this.context;
            // Reads as (receiver present) != listening. It proceeds only when the request changes
            // the state, the object is not released and a UI executor exists; otherwise the call
            // silently does nothing.
            if (this.batteryReceiver != null != listening && context != null && executor != null) {
                if (listening) {
                    this.batteryReceiver = new BatteryReceiver(executor, listener);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_BATTERY_CHANGED);
                    // Battery-changed broadcasts are sticky, so registerReceiver returns the
                    // latest one. Applying it seeds level and state at once without posting a
                    // notification.
                    Intent intent = context.registerReceiver(this.batteryReceiver, filter);
                    if (intent != null) {
                        this.batteryReceiver.updateFromIntent(intent);
                    }

                } else {
                    // Unregister before dropping the reference so the framework stops delivering
                    // to the discarded receiver.
                    context.unregisterReceiver(this.batteryReceiver);
                    this.batteryReceiver = null;
                }
            }
        }
    }

    @Nonnull
    @Override
    public DeviceBatteryState getBatteryState() {
        synchronized (this.lock) {
            // UNKNOWN while not monitoring, matching the -1 level.
            return this.batteryReceiver != null ? this.batteryReceiver.getBatteryState() : DeviceBatteryState.UNKNOWN;
        }
    }

    @Override
    public boolean isProximityListening() {
        synchronized (this.lock) {
            return this.proximityMonitor.isObserving();
        }
    }

    @Override
    public void setProximityListening(boolean listening, @Nonnull Object listener) {
        synchronized (this.lock) {
            // Whether the monitor holds an observer is what counts as listening here.
            if (this.proximityMonitor.isObserving() != listening && this.context != null) {
                if (listening) {
                    this.proximityMonitor.startListening(listener);
                } else {
                    this.proximityMonitor.stopListening();
                }
            }
        }
    }

    @Override
    public boolean isProximityNear() {
        synchronized (this.lock) {
            return this.proximityMonitor.isNear();
        }
    }

    @Override
    public void playClickSound() {
        synchronized (this.lock) {
            // Silently skipped after release.
            if (this.context != null) {
                ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE))
                        .playSoundEffect(AudioManager.FX_KEY_CLICK);
            }
        }
    }

    @Override
    public void vibrate2() {
        synchronized (this.lock) {
            // Vibrates for 400 milliseconds while a context is still held.
            if (this.context != null) {
                ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(400L);
            }
        }
    }

    @Override
    public void release() {
        synchronized (this.lock) {
            // Both monitors are stopped even if they were not listening;
            // ProximityMonitor.stopListening can still queue a final not-near notification.
            this.orientationMonitor.stopListening();
            this.proximityMonitor.stopListening();
            if (this.batteryReceiver != null && this.context != null) {
                this.context.unregisterReceiver(this.batteryReceiver);
                this.batteryReceiver = null;
            }

            // Cleared last, so every step above still had the context available.
            this.context = null;
        }
    }


}
