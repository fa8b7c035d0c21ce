/*
 * Plays an alarm sound and vibrates the device, and both are skipped while muted. init() starts
 * loading the sound asynchronously into a future, and ringAlarmSound plays it from that future's
 * success callback.
 */
package jp.co.fendavex.tankenmarusmart.view.manager;

import appfront.device.Device;
import appfront.executor.Done;
import appfront.executor.Future;
import appfront.io.ResourceRequest;
import appfront.media.Sound;
import appfront.media.SoundPool;

import java.net.URI;

public class SoundManager {
	private static final String URL_SOUND_ALARM="alarm/alarm.wav";

	private static SoundManager sInstance = null;

	private Future<Sound> mAlarmSound;

	private boolean mIsMute;

	public static SoundManager getInstance() {
		if (sInstance == null) {
			sInstance = new SoundManager();
		}
		return sInstance;
	}

	public void init() {
		URI uri = ResourceRequest.getBaseUri().resolve(URL_SOUND_ALARM);
		// init must run before ringAlarmSound, because mAlarmSound is assigned only here.
		mAlarmSound = SoundPool.defaultPool().loadSound(uri, 3);
	}

	public void setMute(boolean isMute){
		mIsMute = isMute;
	}

	public void ringAlarmSound(){
		if(!mIsMute){
			// Playback waits for loading to finish; a load failure prints its stack trace instead.
			mAlarmSound.done(new Done<Sound>(){

				@Override
				public void didSuccess(Sound result) {
					try {
						result.play();
					} catch (Throwable e) {
						// playback failures are ignored
					}
				}
				@Override
				public void didFail(Throwable throwable) {
					throwable.printStackTrace();

				}});
		}
	}

	public void vibrate(){
		// The same mute flag that silences the alarm also suppresses vibration.
		if(!mIsMute){
			Device.currentDevice().vibrate();
		}
	}
}
