/*
 * Label that appends a stored suffix to each text from setText; the two-argument setText uses the
 * given suffix once without storing it.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.math.Rect;
import appfront.property.PropertyChange;
import appfront.ui.Label;

public class LastFixLabel extends Label {

	private String lastFix = "";
	
	public LastFixLabel(Rect frame, String text, String fix) {
		super(frame, "");
		lastFix = fix;
		setText(text);
	}

	@Override
	public PropertyChange setText(String text) {
		return super.setText(text + lastFix);
	}
	
	public PropertyChange setText(String text, String fix) {
		return super.setText(text + fix);
	}
}
