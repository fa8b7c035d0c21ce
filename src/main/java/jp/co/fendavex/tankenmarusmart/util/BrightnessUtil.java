/*
 * Maps 0–100 brightness settings onto the screen's 0.0–1.0 scale, and runs an eco timer that drops
 * the screen to zero. setBrightness applies the stored preference, then reschedules or cancels the
 * shared dim task. Scheduling and unscheduling use the same Runnable instance, so cancelTimer
 * removes whichever dim is pending.
 */
package jp.co.fendavex.tankenmarusmart.util;

import appfront.application.Application;
import appfront.ui.Screen;

import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;

public class BrightnessUtil {
	/** Brightness DIM runnable */
	private static Runnable brightDimRunnable = new Runnable() {
		public void run() {
			Screen.getMainScreen().setBrightness(0);
		}
	};

	private static void setBrightnessByPref()
	{
		int brightnessSetting= PreferencesManager.getInstance().getBrightnessSetting();
		// Percent to fraction: a setting of 75 gives 0.75.
		Screen.getMainScreen().setBrightness((float)brightnessSetting/100);
	}

	public static void setBrightnessDirect(int brightness)
	{
		Screen.getMainScreen().setBrightness((float)brightness/100);
	}
	
	public static int getBrightnessDirect()
	{
		final float brightness = Screen.getMainScreen().getBrightness();
		// Truncates, so 0.756 reads back as 75.
		final int brightnessSetting = (int)(brightness*100);
		
		return brightnessSetting;
	}
	
	public static void cancelTimer()
	{
		PlatformExecutor.getInstance().unscheduleUiTask(brightDimRunnable);
	}
	
	/**
	 * Set brightness DIM/BRIGHT
	 */
	public static void setBrightness()
	{
		PreferencesManager pref = PreferencesManager.getInstance();

		/** ECO有効無効設定 */
		boolean ecoSetting = pref.getEcoSetting();
		
		/** ECO起動時間設定 */
		int ecoTimeSetting = pref.getEcoTimeSetting();
		setBrightnessByPref();
		
		if( ecoSetting ) {
			// Cancelled before rescheduling, so at most one dim is pending and the countdown
			// restarts.
			cancelTimer();
			int ecoTime = 0;
			// Codes 0, 1 and 2 give 60, 180 and 600 seconds. Any other code leaves ecoTime at 0,
			// and that 0 is passed on as the delay.
			switch(ecoTimeSetting) {
			case 0:
				//１分
				ecoTime=60;
			    break;
			case 1:
				//３分
				ecoTime=180;
			    break;
			case 2:
				//１０分
				ecoTime=600;
			    break;
			}

			// Set timer
			PlatformExecutor.getInstance().scheduleUiTask(brightDimRunnable, ecoTime);
		} else {
			// Delete timer
			cancelTimer();
		}
	}
	
    /**
     * アイドルタイマー状態の設定
     */
    public static void idleTimerControl(boolean disabled){
        Application.getSharedApplication().setIdleTimerDisabled(disabled);
    }
}
