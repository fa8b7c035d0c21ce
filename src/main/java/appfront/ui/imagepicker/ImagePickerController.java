/*
 * Configures and runs a platform media pick. Every setter writes into one PickerOptions object.
 * viewWillAppear may set that object's crop rect from the anchor view, then starts the pick
 * through the platform scene handle. An ImagePickerCompletion reports the result to the delegate
 * captured at that moment, and viewDidDisappear cancels a request that is still held. The static
 * queries read the platform's PickerCapabilities afresh on each call.
 */
package appfront.ui.imagepicker;

import appfront.executor.Future;
import appfront.ui.View;
import appfront.ui.ViewController;
import appfront.ui.Window;

import com.lanrotro.appfront.PickerCapabilities;
import com.lanrotro.appfront.PickerOptions;
import com.lanrotro.appfront.Platform;
import com.lanrotro.appfront.Preconditions;

import java.net.URI;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a controller for choosing media from a specified source,
 * such as the user's photo library or by capturing a new image or video
 * from the device camera.
 */
public class ImagePickerController extends ViewController {
    /**
     * A source counts as available whenever mediaTypesBySource has an entry for it, even one whose
     * set is empty.
     */
    public static boolean isSourceTypeAvailable(@Nonnull ImagePickerControllerSourceType sourceType) {
        return sharedSettings().mediaTypesBySource.containsKey(sourceType);
    }

    @Nonnull
    public static Set<ImagePickerControllerMediaType> availableMediaTypesForSourceType(@Nonnull ImagePickerControllerSourceType sourceType) {
        Set<ImagePickerControllerMediaType> set = sharedSettings().mediaTypesBySource.get(sourceType);
        // A missing source yields an empty set, and a present one is wrapped read-only, so callers
        // cannot change the capabilities through the result.
        return Preconditions.checkNotNull((set == null) ? Collections.emptySet() : Collections.unmodifiableSet(set));
    }

    /**
     * Like the source check, a camera with an empty media-type entry still reports as available.
     */
    public static boolean isCameraDeviceAvailable(@Nonnull ImagePickerControllerCameraDevice cameraDevice) {
        return sharedSettings().mediaTypesByCamera.containsKey(cameraDevice);
    }

    @Nonnull
    public static Set<ImagePickerControllerMediaType> availableCaptureModesForCameraDevice(@Nonnull ImagePickerControllerCameraDevice cameraDevice) {
        Set<ImagePickerControllerMediaType> set = sharedSettings().mediaTypesByCamera.get(cameraDevice);
        return Preconditions.checkNotNull((set == null) ? Collections.emptySet() : Collections.unmodifiableSet(set));
    }

    /**
     * Answered from camerasWithFlash, not from the per-camera media types.
     */
    public static boolean isFlashAvailableForCameraDevice(ImagePickerControllerCameraDevice cameraDevice) {
        return sharedSettings().camerasWithFlash.contains(cameraDevice);
    }

    @Nonnull
    private static PickerCapabilities sharedSettings() {
        // The capabilities are fetched on every call rather than cached, so the answers follow
        // whatever the scene handle currently returns.
        return Platform.getInstance().getSceneHandle().getCapabilities();
    }

    @Nonnull
    private PickerOptions settings = new PickerOptions();

    @Nullable
    private ImagePickerControllerDelegate delegate;

    /**
     * Set by viewWillAppear and cleared only by viewDidDisappear after cancelling it. It is not
     * cleared when the pick completes.
     */
    @Nullable
    private Future<URI> pendingRequest;

	/**
	 * The view that the image picker popover is anchored to.
	 */
    @Nullable
    private View popoverAnchorView;

    @Override
    protected void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);

        // Take the anchor rect from the bounds of the popover anchor view.
        View anchorView = popoverAnchorView;
        // With no anchor view, or an anchor not in a window, cropRect keeps its earlier value,
        // which may be one set on a previous appearance.
        if (anchorView != null){
            Window anchoredWindow = anchorView.getWindow();
            if (anchoredWindow != null) {
                settings.cropRect = anchorView.convertRectToView(anchorView.getBounds(), null);
            }
        }

        // Present the image picker.
        ImagePickerControllerDelegate delegate = this.delegate;
        pendingRequest = Platform.getInstance().getSceneHandle().pick(settings);
        pendingRequest.done(new ImagePickerCompletion(this, delegate));
    }

    @Override
    protected void viewDidDisappear(boolean animated) {
        super.viewDidDisappear(animated);

        // After cancelling, the field is nulled, so a second disappearance without a new
        // appearance does nothing.
        if (pendingRequest != null){
            pendingRequest.cancel(false);
            pendingRequest = null;
        }
    }

	/**
	 * The requested camera device.
	 */
    @Nonnull
    public ImagePickerControllerCameraDevice getCameraDevice() {
        return settings.cameraDevice;
    }

    public void setCameraDevice(@Nonnull ImagePickerControllerCameraDevice cameraDevice) {
        settings.cameraDevice = Preconditions.checkNotNull(cameraDevice);
    }

	/**
	 * The flash mode for the camera interface.
	 */
    @Nonnull
    public ImagePickerControllerCameraFlashMode getCameraFlashMode() {
        return settings.flashMode;
    }

    public void setCameraFlashMode(@Nonnull ImagePickerControllerCameraFlashMode cameraFlashMode) {
        settings.flashMode = Preconditions.checkNotNull(cameraFlashMode);
    }

	/**
	 * The delegate for this controller.
	 */
    @Nullable
    public ImagePickerControllerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(@Nullable ImagePickerControllerDelegate delegate) {
        this.delegate = delegate;
    }

	/**
	 * The media type that the user can choose.
	 */
    @Nonnull
    public ImagePickerControllerMediaType getMediaType() {
        return settings.mediaType;
    }

    public void setMediaType(@Nonnull ImagePickerControllerMediaType mediaType) {
        settings.mediaType = mediaType;
    }

	/**
	 * The source from which media is picked.
	 */
    @Nonnull
    public ImagePickerControllerSourceType getSourceType() {
        return settings.sourceType;
    }

    public void setSourceType(@Nonnull ImagePickerControllerSourceType sourceType) {
        settings.sourceType = Preconditions.checkNotNull(sourceType);
    }

	/**
	 * @see ImagePickerControllerDestinationType
	 */
    @Nonnull
    public ImagePickerControllerDestinationType getDestinationType() {
        return settings.destinationType;
    }

    public void setDestinationType(@Nonnull ImagePickerControllerDestinationType destinationType) {
        settings.destinationType = Preconditions.checkNotNull(destinationType);
    }

	/**
	 * The maximum duration for the video.
	 */
    public double getVideoMaximumDuration() {
        return settings.maxSize;
    }

    public void setVideoMaximumDuration(double videoMaximumDuration) {
        // rejects zero, negative values and NaN
        if (!(videoMaximumDuration > 0)) {
            throw new IllegalArgumentException();
        }
        settings.maxSize = videoMaximumDuration;
    }

	/**
	 * The video quality to use.
	 */
    @Nonnull
    public ImagePickerControllerQualityType getVideoQuality() {
        return settings.quality;
    }

    public void setVideoQuality(@Nonnull ImagePickerControllerQualityType videoQuality) {
        settings.quality = Preconditions.checkNotNull(videoQuality);
    }

	public View getPopoverAnchorView() {
		return popoverAnchorView;
	}

	/**
	 * May be null. It is read only in viewWillAppear, so changing it while the picker is showing
	 * takes effect on the next appearance.
	 */
	public void setPopoverAnchorView(View popoverAnchorView) {
		this.popoverAnchorView = popoverAnchorView;
	}
}
