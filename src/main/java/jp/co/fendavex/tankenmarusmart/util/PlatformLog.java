package jp.co.fendavex.tankenmarusmart.util;

/**
 * 各プラットフォーム固有のロガーです。
 *
 */
public abstract class PlatformLog {
	
	/** シングルトンインスタンス */
	private static PlatformLog instance;
	
	/**
	 * ロガーのインスタンスを取得します。
	 * @return PlatformLog
	 */
	public static PlatformLog getInstance() {
		// Null until setInstance runs. LOG calls through it whenever DEBUG is true, so it must be
		// set before the first log call.
		return instance;
	}
	
	/**
	 * ロガーを設定します。
	 * @param logger
	 */
	public static void setInstance(PlatformLog logger) {
		// Replaces the logger for all later calls. Messages arrive with the caller location
		// already appended by LOG.
		instance = logger;
	}
	
	/**
	 * デバッグログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public abstract void d(String tag, String msg);
	
	/**
	 * デバッグログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param error 例外
	 */
	public abstract void d(String tag, String msg, Throwable error);

	/**
	 * エラーログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public abstract void e(String tag, String msg);
	
	/**
	 * エラーログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param error 例外
	 */
	public abstract void e(String tag, String msg, Throwable error);

	/**
	 * 情報ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public abstract void i(String tag, String msg);
	
	/**
	 * 情報ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param error 例外
	 */
	public abstract void i(String tag, String msg, Throwable error);

	/**
	 * 詳細ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public abstract void v(String tag, String msg);
	
	/**
	 * 詳細ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param error 例外
	 */
	public abstract void v(String tag, String msg, Throwable error);

	/**
	 * 警告ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public abstract void w(String tag, String msg);
	
	/**
	 * 警告ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param error 例外
	 */
	public abstract void w(String tag, String msg, Throwable error);
}
