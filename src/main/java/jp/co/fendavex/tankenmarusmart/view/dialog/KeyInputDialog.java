/*
 * Asks the user to type a key under a given title and message. It extends the content built by
 * TextFieldDialog with a text field laid over its bottom. OK closes the dialog and passes the
 * typed text to KeyInputDoneCallback on a worker task. Cancel and the back key either reopen a
 * previously set dialog or fall back to the inherited back handling.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.TextField;
import appfront.ui.View;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.base.Dialog;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 *　キー入力ダイアログ
 */
public class KeyInputDialog extends TextFieldDialog {
	
	private final KeyInputDoneCallback mCallback;
	
	public KeyInputDialog(ViewController parent, String title, String msg, final KeyInputDoneCallback callback) {
		super(parent);
		setTitle(title);
		setMessage(msg);
		mCallback = callback;
	}
	/**
	 * When this is set, cancel and back reopen this dialog instead of using the inherited back
	 * handling.
	 */
	private Dialog mOnBackViewController;
	
	private String mDefaultValue;
	private TextField mTextField;
	private Button mCancelButton;
	private Button mOkButton;
	
	/**
	 * This is read only in createContentView, so it must be set before the content is built to
	 * appear in the field.
	 */
	public void setDefaultValue(String defaultValue) {
		mDefaultValue = defaultValue;
	}
	
	private final ControlTarget mListener = new ControlTarget() {
		@Override
		public void action(Control control, ControlEvent event, Event cause) {
			dismiss();
			
			if (control == mOkButton) {
				// The text is read before the task is queued, so the worker gets a fixed string
				// even though the dialog has already been dismissed.
				final String key = mTextField.getText();
				Runnable task = new Runnable() {
					@Override
					public void run() {
						mCallback.keyInputDoneConnect(key);
					}
				};
				// The callback runs on a worker thread, not on the thread handling the tap.
				PlatformExecutor.getInstance().executeWorkerTask(task);
			} else if (control == mCancelButton) {
				// Cancel follows the same route as the back key.
				onBackKey();
			}
		}
	};
	
	@Override
	protected View createContentView() {
		View superContent = super.createContentView();
		float superHeight = superContent.getSize().height();
		// The new view is 10 taller than the inherited content it wraps.
		View content = new View(new Rect(0, 0, getDlgWidth() - 10, superHeight + 10));
		
		content.addSubview(superContent);
		
		// The field covers the bottom 30 of the inherited content. For example, with superHeight
		// 80 it spans y 50 to 80 inside a 90-high view.
		mTextField = new TextField(new Rect(0, superHeight - 30, getDlgWidth() - 20, 30), "");
		mTextField.setTextColor(UIConstants.FONT_COLOR_NORMAL);
		mTextField.setFontSize(UIConstants.FONT_SIZE_LARGE);
		mTextField.setBackgroundColor(Color.create(1.0f, 1.0f, 1.0f));
		mTextField.setTextEdgeInsets(EdgeInsets.create(2.0f, 2.0f));
		if (mDefaultValue != null) {
			mTextField.setText(mDefaultValue);
		}
		content.addSubview(mTextField);
		
		mCancelButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_CANCEL.getString(), mListener);
		mOkButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString(), mListener);
		
		return content;
		
	}

	@Override
	public void onBackKey() {
		// The previous dialog is shown only after this one is dismissed.
		if (mOnBackViewController != null) {
			dismiss();
			mOnBackViewController.show();
		} else {
			super.onBackKey();
		}
	}

	public void setOnBackViewController(Dialog onBackViewController) {
		mOnBackViewController = onBackViewController;
	}

	public interface KeyInputDoneCallback {
		public void keyInputDoneConnect(String key);
	}

}
