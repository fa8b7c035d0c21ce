/*
 * Forwards every PlatformLog call to the android.util.Log method with the same letter, passing
 * tag, message and, in the three-argument overloads, the Throwable unchanged. Nothing is filtered
 * or formatted here, so whether a message appears at a given level is left to the Android log
 * system.
 */
package jp.co.fendavex.tankenmarusmart.util;

import android.util.Log;

/**
 * {@link PlatformLog}の実装クラスです。Androidのログに出力します。
 *
 */
public class PlatformLogImpl extends PlatformLog {

	@Override
	public void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public void d(String tag, String msg, Throwable error) {
		Log.d(tag, msg, error);
	}

	@Override
	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void e(String tag, String msg, Throwable error) {
		Log.e(tag, msg, error);
	}

	@Override
	public void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void i(String tag, String msg, Throwable error) {
		Log.i(tag, msg, error);
	}

	@Override
	public void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	@Override
	public void v(String tag, String msg, Throwable error) {
		Log.v(tag, msg, error);
	}

	@Override
	public void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	@Override
	public void w(String tag, String msg, Throwable error) {
		Log.w(tag, msg, error);
	}
}
