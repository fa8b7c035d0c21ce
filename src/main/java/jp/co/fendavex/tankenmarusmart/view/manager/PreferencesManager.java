/*
 * Keeps the app's settings as flat keys in the application's user preferences root node and reads
 * each one back with a fixed default when it is absent. Every setter writes and then flushes right
 * away; most setters log a flush failure, but the counter setters pass it on as
 * BackingStoreException. The scroll speed is stored as an index and turned into a multiplier by
 * getScrollSpeed. The pairing key is read and written on the UI executor's thread, and the calling
 * thread blocks until that work finishes or 10 seconds pass.
 */
package jp.co.fendavex.tankenmarusmart.view.manager;

import appfront.application.Application;
import appfront.executor.Executor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;

public class PreferencesManager {
	/**
	 * These strings are the stored key names, so changing one makes earlier saved values
	 * unreachable and its getter falls back to the default.
	 */
	private static final String KEY_COUNTER = "COUNTER";
	private static final String KEY_SCROLL_SPEED = "SCROLL_SPEED";
	private static final String KEY_BOTTOM_LINE = "BOTTOM_LINE";
	private static final String KEY_BGCOLOR = "BG_COLOR";
	private static final String KEY_BRIGHTNESS = "BRIGHTNESS";
	private static final String KEY_ECO = "ECO";
	private static final String KEY_ECO_TIME = "ECO_TIME";
	private static final String KEY_TIDEGRAPH = "TIDEGRAPH";
	private static final String KEY_TIDEGRAPH_AREA = "KEY_TIDEGRAPH_AREA";
	private static final String KEY_ACCUIFSH = "ACCUIFSH";
	private static final String KEY_ACCUFISH_MARK = "ACCUFISH_MARK";
	private static final String KEY_ACCUFISH_SENSITIVITY = "ACCUFISH_SENSITIVITY";
    private static final String KEY_FISHVIBE = "KEY_FISHVIBE";
	private static final String KEY_FISHALARM = "FISHALARM";
	private static final String KEY_FISHALARM_SENSITIVITY = "FISHALARM_SENSITIVITY";
    private static final String KEY_MY_PAIRLING_KEY = "MY_PAIRLING_KEY";
	private static final String KEY_BOTTOM_TYPE = "BOTTOM_TYPE";
    private static final String KEY_OSAKANA_MARK = "KEY_OSAKANA_MARK";
	
	/**
	 * Upper bound applied by setCounter; there is no lower bound.
	 */
	private static final int COUNTER_MAX = 9999;
	
	private static PreferencesManager sInstance = null;

	/**
	 * Created on the first call; later calls return the same object, which holds no state of its
	 * own.
	 */
	public static PreferencesManager getInstance() {
		if (sInstance == null) {
			sInstance = new PreferencesManager();
		}
		return sInstance;
	}

	private PreferencesManager() {
	}

	public int getCounter() {

		Preferences pref = getPref();

		// Returns 0 until a counter has been stored.
		int ret = pref.getInt(KEY_COUNTER, 0);
		return ret;
	}

	/**
	 * Clamps only from above: 12000 is stored as 9999, while 5 or -3 are stored as given; unlike
	 * the other setters, a failed flush is thrown to the caller.
	 */
	public void setCounter(int counter) throws BackingStoreException {

		Preferences pref = getPref();

		pref.putInt(KEY_COUNTER, (COUNTER_MAX < counter) ? COUNTER_MAX
				: counter);

		pref.flush();
	}

	public void addCounter() throws BackingStoreException {
		// Read-modify-write: once the counter reaches 9999, adding 1 gives 10000, which is clamped
		// back to 9999, so the count stops there.
		setCounter(getCounter() + 1);
	}

	public void clearCounter() throws BackingStoreException {
		setCounter(0);
	}

	public int getScrollSpeedSetting() {

		Preferences pref = getPref();

		// Default index 1, which getScrollSpeed maps to a multiplier of 1.
		int ret = pref.getInt(KEY_SCROLL_SPEED, 1);
		return ret;
	}

	public void setScrollSpeedSetting(int speed) {

		Preferences pref = getPref();

		pref.putInt(KEY_SCROLL_SPEED, speed);

		try {
			// put only changes the in-memory node; flush persists it, and a failure here is logged
			// while the new value still stays readable in memory.
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}
	
	
	public boolean getBottomLineSetting() {

		Preferences pref = getPref();

		// Bottom line is on by default.
		boolean ret = pref.getBoolean(KEY_BOTTOM_LINE, true);
		return ret;
	}

	public void setBottomLineSetting(boolean bottomLine) {

		Preferences pref = getPref();

		pref.putBoolean(KEY_BOTTOM_LINE, bottomLine);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}

	public int getBGColorSetting() {

		Preferences pref = getPref();

		int ret = pref.getInt(KEY_BGCOLOR, 0);
		return ret;
	}

	public void setBGColorSetting(int bgcolor) {

		Preferences pref = getPref();

		pref.putInt(KEY_BGCOLOR, bgcolor);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}	

	public int getBrightnessSetting() {

		Preferences pref = getPref();

		// Brightness defaults to 100 when never set.
		int ret = pref.getInt(KEY_BRIGHTNESS, 100);
		return ret;
	}

	public void setBrightnessSetting(int brightness) {

		Preferences pref = getPref();

		pref.putInt(KEY_BRIGHTNESS, brightness);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}

	public boolean getEcoSetting() {

		Preferences pref = getPref();

		boolean ret = pref.getBoolean(KEY_ECO, false);
		return ret;
	}

	public void setEcoSetting(boolean onOff) {

		Preferences pref = getPref();

		pref.putBoolean(KEY_ECO, onOff);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}	
	
	public int getEcoTimeSetting() {

		Preferences pref = getPref();

		// Eco time defaults to 0 when never set.
		int ret = pref.getInt(KEY_ECO_TIME, 0);
		return ret;
	}

	public void setEcoTimeSetting(int time) {

		Preferences pref = getPref();

		pref.putInt(KEY_ECO_TIME, time);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}	
	
	public int getTideGraphAreaSetting() {

		Preferences pref = getPref();

		int ret = pref.getInt(KEY_TIDEGRAPH_AREA, 0);
		return ret;
	}

	public void setTideGraphAreaSetting(int area) {

		Preferences pref = getPref();

		pref.putInt(KEY_TIDEGRAPH_AREA, area);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}
	
	public boolean getTideGraphSetting() {

		Preferences pref = getPref();

		boolean ret = pref.getBoolean(KEY_TIDEGRAPH, false);
		return ret;
	}

	public void setTideGraphSetting(boolean onOff) {

		Preferences pref = getPref();

		pref.putBoolean(KEY_TIDEGRAPH, onOff);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}	
	
	
	public boolean getAccufishSetting() {

		Preferences pref = getPref();

		// Default is true when the key has never been written.
		boolean ret = pref.getBoolean(KEY_ACCUIFSH, true);
		return ret;
	}

	public void setAccufishSetting(boolean onOff) {

		Preferences pref = getPref();

		pref.putBoolean(KEY_ACCUIFSH, onOff);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}	
	
	public int getAccufishMarkSetting() {
		Preferences pref = getPref();

		int ret = pref.getInt(KEY_ACCUFISH_MARK, 0);
		return ret;
	}
	
	public void setAccufishMarkSetting(int mark) {

		Preferences pref = getPref();

		pref.putInt(KEY_ACCUFISH_MARK, mark);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}
	
	public int getAccufishSensitivitySetting() {
		Preferences pref = getPref();

		// Sensitivity defaults to 2, unlike the fish alarm sensitivity, which defaults to 1.
		int ret = pref.getInt(KEY_ACCUFISH_SENSITIVITY, 2);
		return ret;
	}
	
	public void setAccufishSensitivitySetting(int sensitivity) {

		Preferences pref = getPref();

		pref.putInt(KEY_ACCUFISH_SENSITIVITY, sensitivity);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}
	
	public boolean getFishAlarmSetting() {

		Preferences pref = getPref();

		boolean ret = pref.getBoolean(KEY_FISHALARM, true);
		return ret;
	}

	public void setFishAlarmSetting(boolean onOff) {

		Preferences pref = getPref();

		pref.putBoolean(KEY_FISHALARM, onOff);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}

    public boolean getFishVibeSetting() {
        Preferences pref = getPref();
        boolean ret = pref.getBoolean(KEY_FISHVIBE, true);
        return ret;
    }

    public void setFishVibeSetting(boolean onOff) {
        Preferences pref = getPref();
        pref.putBoolean(KEY_FISHVIBE, onOff);
        try {
            pref.flush();
        } catch (BackingStoreException e) {
            LOG.e("preferences error ...", e);
        }
    }

    public boolean getOsakanaMarkSetting() {
        Preferences pref = getPref();
        // Defaults to true when never stored.
        boolean ret = pref.getBoolean(KEY_OSAKANA_MARK, true);
        return ret;
    }

    public void setOsakanaMarkSetting(boolean onOff) {
        Preferences pref = getPref();
        pref.putBoolean(KEY_OSAKANA_MARK, onOff);
        try {
            pref.flush();
        } catch (BackingStoreException e) {
            LOG.e("preferences error ...", e);
        }
    }
	
	public int getFishAlarmSensitivitySetting() {
		Preferences pref = getPref();

		int ret = pref.getInt(KEY_FISHALARM_SENSITIVITY, 1);
		return ret;
	}
	
	public void setFishAlarmSensitivitySetting(int sensitivity) {

		Preferences pref = getPref();

		pref.putInt(KEY_FISHALARM_SENSITIVITY, sensitivity);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}
	
	public boolean getBottomTypeSetting() {
		Preferences pref = getPref();

		// Defaults to true when never stored.
		boolean ret = pref.getBoolean(KEY_BOTTOM_TYPE, true);
		return ret;
	}
	
	
	public void setBottomTypeSetting(boolean bottomType) {

		Preferences pref = getPref();

		pref.putBoolean(KEY_BOTTOM_TYPE, bottomType);

		try {
			pref.flush();
		} catch (BackingStoreException e) {
			LOG.e("preferences error ...", e);
		}
	}	
	

	/**
	 * Maps the stored index to a multiplier: 0 gives 0.5, 1 gives 1, 2 gives 2 and 3 gives 4; any
	 * other stored value matches no case and returns 0.
	 */
	public float getScrollSpeed() {

		int setting = getScrollSpeedSetting();
		float ret = 0;
		switch (setting) {
		case 0:
			ret = 1 / 2.0f;
			break;

		case 1:
			ret = 1;
			break;

		case 2:
			ret = 2;
			break;

		case 3:
			ret = 4;
			break;

		}
		return ret;
	}

	private Preferences getPref() {
		// Fetched again on each call rather than cached, so each access goes through the shared
		// application's current root node.
		Application application = Application.getSharedApplication();
		Preferences pref = application.getUserPreferencesRoot();
		return pref;
	}

    public String getMyPairingKey() {
        // A fresh accessor is used per call, so its result field starts as null.
        String ret = new UiThreadAccesser().getString(KEY_MY_PAIRLING_KEY, null);
        // Logs only whether a key exists, never the key itself.
        LOG.d("getMyPairingKey:" + (ret != null ? "(set)" : "null"));
        return ret;
    }

    public void setMyPairingKey(String key) {
        // The write runs on the UI thread; this call returns once it finishes or after waiting 10
        // seconds.
        new UiThreadAccesser().putString(KEY_MY_PAIRLING_KEY, key);
    }

    private interface Task {
        void exec();
    }

    /**
     * Short-lived helper; retStr carries the value read on the UI thread back to the calling
     * thread.
     */
    private class UiThreadAccesser {
        String retStr;

        public String getString(final String key, final String defaultValue) {
            runOnUiThread(new Task() {
                @Override
                public void exec() {
                    // Assigned on the UI thread; the caller reads it only after the latch is
                    // released or the wait times out.
                    retStr = getPref().get(key, defaultValue);
                }
            });
            // If the wait timed out or was interrupted before the task ran, this is still null,
            // the same as a missing key.
            return retStr;
        }

        public String putString(final String key, final String value) {
            runOnUiThread(new Task() {
                @Override
                public void exec() {
                    Preferences pref = getPref();
                    pref.put(key, value);
                    try {
                        pref.flush();
                    } catch (BackingStoreException e) {
                        LOG.e("preferences error ...", e);
                    }
                }
            });
            return retStr;
        }

        // Runs the task on the UI thread and waits up to 10 seconds for it to finish
        private void runOnUiThread(Task task) {
            // When already on the UI thread, the task runs directly; posting it and then waiting
            // would block the UI thread on work queued behind itself, so it would only give up
            // after the timeout.
            if (Thread.currentThread() == Executor.uiExecutor().getThread()) {
                try {
                    task.exec();
                } catch (Exception e) {
                    LOG.w("exception", e);
                }
            } else {
                // Count of 1, released by the posted task once its work is done.
                final CountDownLatch latch = new CountDownLatch(1);
                PlatformExecutor.getInstance().executeUiTask(new Runnable() {
                    @Override
                    public void run() {
                        task.exec();
                        latch.countDown();
                    }
                });

                try {
                    // The returned flag is not checked, so after 10 seconds the caller goes on
                    // whether or not the task ran.
                    latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    LOG.w("InterruptedException.", e);
                    // Restores the interrupt status that catching InterruptedException cleared, so
                    // code further up can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }


}
