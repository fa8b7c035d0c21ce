package jp.co.fendavex.tankenmarusmart.util;

/**
 * ロガーです。
 */
public final class LOG {

    /** デバッグ中か設定（false時はログを無効とします） */
    private static final boolean DEBUG = true;
    
    /** ファイル名、行番号を取得する配列のインデックス */
    private static final int INDEX = 2;
	
	/**
	 * コンストラクタです。
	 */
	private LOG() {
	}

	/**
	 * デバッグログを出力します。(tagはこのログが記載されたクラス名になります。）
	 * @param msg メッセージ
	 */
	public static void d(String msg) {
		// With DEBUG false, every method returns without walking the stack or touching
		// PlatformLog.
		if (DEBUG) {
	        // Captured here, directly inside the public method, so INDEX reaches the same frame
	        // for every overload.
	        StackTraceElement ste = getStackTraceElement();
			// PlatformLog.setInstance must have been called first, or this dereferences null.
			PlatformLog.getInstance().d(getClassName(ste), msg + getAdditionalLog(ste));
		}
	}
	
	/**
	 * デバッグログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public static void d(String tag, String msg) {
		// Overloads that take a tag use it as given but still append the caller location.
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().d(tag, msg + getAdditionalLog(ste));
		}
	}
	
	/**
	 * デバッグログを出力します。
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void d(String msg, Throwable tr) {
		// Overloads that take an exception pass tr on to PlatformLog with the same tag and
		// location suffix.
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().d(getClassName(ste), msg + getAdditionalLog(ste), tr);
		}
	}
	
	/**
	 * デバッグログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().d(tag, msg + getAdditionalLog(ste), tr);
		}
	}

	/**
	 * エラーログを出力します。(tagはこのログが記載されたクラス名になります。）
	 * @param msg メッセージ
	 */
	public static void e(String msg) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().e(getClassName(ste), msg + getAdditionalLog(ste));
		}
	}

	/**
	 * エラーログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public static void e(String tag, String msg) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().e(tag, msg + getAdditionalLog(ste));
		}
	}
	
	/**
	 * エラーログを出力します。
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void e(String msg, Throwable tr) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().e(getClassName(ste), msg + getAdditionalLog(ste), tr);
		}
	}
	
	/**
	 * エラーログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().e(tag, msg + getAdditionalLog(ste), tr);
		}
	}
	
	/**
	 * 情報ログを出力します。(tagはこのログが記載されたクラス名になります。）
	 * @param msg メッセージ
	 */
	public static void i(String msg) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().i(getClassName(ste), msg + getAdditionalLog(ste));
		}
	}

	/**
	 * 情報ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public static void i(String tag, String msg) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().i(tag, msg + getAdditionalLog(ste));
		}
	}
	
	/**
	 * 情報ログを出力します。
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void i(String msg, Throwable tr) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().i(getClassName(ste), msg + getAdditionalLog(ste), tr);
		}
	}
	
	/**
	 * 情報ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void i(String tag, String msg, Throwable tr) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().i(tag, msg + getAdditionalLog(ste), tr);
		}
	}

	/**
	 * 詳細ログを出力します。(tagはこのログが記載されたクラス名になります。）
	 * @param msg メッセージ
	 */
	public static void v(String msg) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().v(getClassName(ste), msg + getAdditionalLog(ste));
		}
	}
	
	/**
	 * 詳細ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public static void v(String tag, String msg) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().v(tag, msg + getAdditionalLog(ste));
		}
	}
	
	/**
	 * 詳細ログを出力します。
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void v(String msg, Throwable tr) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().v(getClassName(ste), msg + getAdditionalLog(ste), tr);
		}
	}
	
	/**
	 * 詳細ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void v(String tag, String msg, Throwable tr) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().v(tag, msg + getAdditionalLog(ste), tr);
		}
	}

	/**
	 * 警告ログを出力します。(tagはこのログが記載されたクラス名になります。）
	 * @param msg メッセージ
	 */
	public static void w(String msg) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().w(getClassName(ste), msg + getAdditionalLog(ste));
		}
	}
	
	/**
	 * 警告ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public static void w(String tag, String msg) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().w(tag, msg + getAdditionalLog(ste));
		}
	}
	
	/**
	 * 警告ログを出力します。
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void w(String msg, Throwable tr) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().w(getClassName(ste), msg + getAdditionalLog(ste), tr);
		}
	}
	
	/**
	 * 警告ログを出力します。
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param tr 例外
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if (DEBUG) {
	        StackTraceElement ste = getStackTraceElement();
			PlatformLog.getInstance().w(tag, msg + getAdditionalLog(ste), tr);
		}
	}

	/**
	 * 呼び出元クラス名、メソッド名、行番号を持つログを返します。
	 * @param ste StackTraceElement
	 * @return ログ
	 */
	private static String getAdditionalLog(StackTraceElement ste) {
	    // Produces a suffix like "[at Foo#bar(Foo.java:N)]". getLineNumber is negative when the
	    // line is not known.
	    return "         [at " + getClassName(ste) +
	    						"#" + ste.getMethodName() +
	    						"(" + ste.getFileName() +
	    						":" + ste.getLineNumber() + ")]";
	}
	
	/**
	 * 呼び出し方によって異なるStackTraceElementをスローを介さず取得する
	 * @return 呼び出しもとの StackTraceElement
	 */
	private static StackTraceElement getStackTraceElement() {
		// The Throwable is only created, never thrown, so the current stack can be read.
		Throwable current = new Throwable();
		StackTraceElement[] array = current.getStackTrace();
		// INDEX counts frames up from this method. Adding or removing a call level between the
		// public method and here changes which caller is reported. Throws if the stack is
		// shallower.
		StackTraceElement ret = array[INDEX];
		return ret;
	}
	
	private static String getClassName(StackTraceElement ste)
	{
		final String fullClassName = ste.getClassName();
		// Keeps only the part after the last dot, so "a.b.UdpSocket$1" gives "UdpSocket$1". A name
		// without a dot is kept whole.
		final String className = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
		return className;
	}
}
