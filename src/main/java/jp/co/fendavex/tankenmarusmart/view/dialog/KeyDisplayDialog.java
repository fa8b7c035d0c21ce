/*
 * Shows the user's own pairing key, read from PreferencesManager, in a text field on the same line
 * as a label, starting where the label's text ends. The measured width of the message positions
 * and sizes the field. OK calls onBackKey, so closing takes the same path as the back button.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.graphics.Font;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.math.Size;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.Label;
import appfront.ui.TextField;
import appfront.ui.View;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 *　キー表示ダイアログ
 */
public class KeyDisplayDialog extends TextFieldDialog {
	
	public KeyDisplayDialog(ViewController parent) {
		super(parent);
	}
	
	private ControlTarget mListener = new ControlTarget() {
		@Override
		public void action(Control control, ControlEvent event, Event cause) {
			onBackKey();
		}
	};
	

	@Override
	protected View createContentView() {
		String msg=ResourceManager.STRING.KEY_DISPLAY_DIALOG_MESSAGE.getString();
		// This measures the message at the large font size, wrapped to dlgWidth-20; the resulting
		// width becomes the field's left edge.
		Size size = Font.DEFAULT.sizeOfTextWithWidth(msg, UIConstants.FONT_SIZE_LARGE, 1.0f, getDlgWidth()-20);
		float width = size.width();
		
		// The view is 60 high, but the label and field use only the top 30.
		View content = new View(new Rect(0, 0, getDlgWidth() - 10, 60));
		
		Label label = new Label(new Rect(0, 0, getDlgWidth() - 10, 30), msg);
		label.setWrapped(true);
		label.setFontSize(UIConstants.FONT_SIZE_LARGE);
		label.setTextColor(UIConstants.FONT_COLOR_DIALOG_MSG);
		content.addSubview(label);

		PreferencesManager pref = PreferencesManager.getInstance();
		String myPairingKey = pref.getMyPairingKey();
		// Example: with a dialog width of 300 and a message 120 wide, the field starts at x=120
		// and is 300-20-120 = 160 wide.
		TextField textField = new TextField(new Rect(width, 0, getDlgWidth() - 20 - width, 30), myPairingKey);
		textField.setTextColor(UIConstants.FONT_COLOR_NORMAL);
		textField.setFontSize(UIConstants.FONT_SIZE_LARGE);
		textField.setBackgroundColor(Color.create(1.0f, 1.0f, 1.0f));
		textField.setTextEdgeInsets(EdgeInsets.create(2.0f, 2.0f));
		content.addSubview(textField);

		// Closing depends on the inherited onBackKey, because the listener only forwards to it.
		Button okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString(), mListener);
		
		return content;
		
	}

	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.KEY_DISPLAY_DIALOG_TITLE.getString();
	}

}
