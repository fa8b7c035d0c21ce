package jp.co.fendavex.tankenmarusmart.view.dialog;

/**
 * 各オペレーション終了リスナ
 *
 */
public interface OperationListener {
	/**
	 * オペレーションが終了した時に呼び出されます。
	 * @param result オペレーションの結果が正常な場合はtrue、正常以外の場合はfalse
	 */
    public void onFinish(boolean result);

}
