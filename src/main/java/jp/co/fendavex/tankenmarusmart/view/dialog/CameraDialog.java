/*
 * Sets up the platform image picker to capture from the rear camera with the flash off and to save
 * to the photo library, for the media type passed in. On iOS it mutes SoundManager while the
 * picker is shown and unmutes it as the picker goes away. When the picker leaves, it also resets
 * the brightness and schedules the idle-timer control on the UI executor.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.device.Device;
import appfront.device.SystemType;
import appfront.executor.Executor;
import appfront.ui.imagepicker.ImagePickerController;
import appfront.ui.imagepicker.ImagePickerControllerCameraDevice;
import appfront.ui.imagepicker.ImagePickerControllerCameraFlashMode;
import appfront.ui.imagepicker.ImagePickerControllerDestinationType;
import appfront.ui.imagepicker.ImagePickerControllerMediaType;
import appfront.ui.imagepicker.ImagePickerControllerSourceType;

import jp.co.fendavex.tankenmarusmart.util.BrightnessUtil;
import jp.co.fendavex.tankenmarusmart.view.manager.SoundManager;

public class CameraDialog extends ImagePickerController {

	public CameraDialog(final ImagePickerControllerMediaType mediaType) {
		setCameraDevice(ImagePickerControllerCameraDevice.REAR); // 背面カメラ
		setCameraFlashMode(ImagePickerControllerCameraFlashMode.OFF); // フラッシュOFF
		setMediaType(mediaType);
		setDestinationType(ImagePickerControllerDestinationType.PHOTO_LIBRARY);
		setSourceType(ImagePickerControllerSourceType.CAMERA);
	}

	@Override
	protected void viewWillAppear(final boolean animated) {
		super.viewWillAppear(animated);
		// Muting and unmuting are both limited to iOS, so other systems keep their sound state
		// unchanged.
		if (Device.currentDevice().getSystemType() == SystemType.IOS) {
			SoundManager.getInstance().setMute(true);
		}
	}

	@Override
	protected void viewWillDisappear(final boolean animated) {
		super.viewWillDisappear(animated);
		// This runs on every system, unlike the unmute below.
		BrightnessUtil.setBrightness();
		if (Device.currentDevice().getSystemType() == SystemType.IOS) {
			SoundManager.getInstance().setMute(false);
		}
	}

	@Override
	protected void viewDidDisappear(final boolean animated) {
		super.viewDidDisappear(animated);
		// ５秒後にIdleTimerを制御する。
		// UIスレッドで実行
		Executor.uiExecutor().execute(
		        new Runnable() {

			        @Override
			        public void run() {
				        BrightnessUtil.idleTimerControl(true);
			        }
		        }, 5.0);
	}
}
