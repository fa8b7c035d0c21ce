package jp.co.fendavex.tankenmarusmart.util;

import java.util.concurrent.ScheduledFuture;

/**
 * 各プラットフォーム固有のスレッド実行用の抽象クラスです。
 *
 */
public abstract class PlatformExecutor {
	
	/** シングルトンインスタンス */
	private static PlatformExecutor sInstance;
	
	/**
	 * 実行インスタンスを取得します。
	 * @return PlatformExecutor
	 */
	public static PlatformExecutor getInstance() {
		// Null until setInstance runs, so setInstance must come before any send or brightness
		// call.
		return sInstance;
	}
	
	/**
	 * 実行インスタンスを設定します。
	 * @param executor
	 */
	public static void setInstance(PlatformExecutor executor) {
		// Replaces the shared instance for all later callers. Delays passed to scheduleUiTask are
		// in seconds.
		sInstance = executor;
	}
	
	/**
	 * タスクを実行します。
	 * @param task Runnable
	 * @return
	 */
	public abstract boolean executeUiTask(Runnable task);
	
	/**
	 * タスクを実行します。
	 * @param task Runnable
	 */
	public abstract void executeWorkerTask(Runnable task);
	
	/**
	 * タスクを設定時間経過後に実行します。
	 * @param task Runnable
	 * @param delay 遅延時間（秒）
	 * @return
	 */
	public abstract boolean scheduleUiTask(Runnable task, double delay);
	
	/**
	 * 予約したタスクを取り消します。
	 * @param task Runnable
	 * @return
	 */
	public abstract boolean unscheduleUiTask(Runnable task);
	
	/**
	 * タスクを実行します。
	 */
	public abstract void executeBackgroundTask(Runnable command);
	
	/**
	 * タスクを設定時間経過後に実行します。
	 */
	public abstract ScheduledFuture<?> scheduleBackgroundTask(Runnable command, long timeSec);
	
	/**
	 * 現在時刻を取得します。（固有の時間単位となります。)
	 * @return
	 */
	public abstract long getCurrentTime();
}
