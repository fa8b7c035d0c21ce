/*
 * Builds a left-aligned list-row button for settings screens, with a background image and title
 * color for each state. On a release inside, the listener swaps the NORMAL-state background and
 * title color to the pressed look. It then hands this item, as a Runnable, to PlatformExecutor's
 * executeUiTask, and its run() puts back the normal image and color.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.event.Event;
import appfront.graphics.Image;
import appfront.layer.Gravity;
import appfront.layer.TextAlignmentMode;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlState;
import appfront.ui.ControlTarget;

import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class SettingItem extends Button implements Runnable {

	/**
	 * Kept in a field so run() can restore the NORMAL-state background after the press flash.
	 */
	private final Image normalImage;
	private final Image pressImage;

	public SettingItem(final Rect frame) {
		super(frame);

		normalImage = ResourceManager.IMAGE.LIST_BACKGROUND_NORMAL.getResizableImage();
		pressImage = ResourceManager.IMAGE.LIST_BACKGROUND_PRESS.getResizableImage();

		setBackgroundImageForState(normalImage, ControlState.NORMAL);
		setBackgroundImageForState(ResourceManager.IMAGE.LIST_BACKGROUND_DISABLED.getResizableImage(), ControlState.DISABLED);
		setTitleColorForState(UIConstants.FONT_COLOR_SETTING, ControlState.NORMAL);
		setTitleColorForState(UIConstants.FONT_COLOR_SELECT, ControlState.HIGHLIGHTED);
		setTitleColorForState(UIConstants.FONT_COLOR_SETTING_DISABLE, ControlState.DISABLED);
		setAutoresizingMask(7);
		getTitleLabel().setFontSize(UIConstants.FONT_SIZE_LARGE);
		getTitleLabel().setTextAlignment(TextAlignmentMode.LEFT);
		setTitleEdgeInsets(EdgeInsets.create(0, 10, 0, 0));
		setContentMode(Gravity.LEFT);

		this.addTarget(new ControlTarget() {

			@Override
			public void action(Control sender, ControlEvent controlEvent,
					Event event) {
				// This overwrites the NORMAL state, not HIGHLIGHTED, so the pressed look stays
				// after the finger lifts until run() resets it.
				setBackgroundImageForState(pressImage, ControlState.NORMAL);
				setTitleColorForState(UIConstants.FONT_COLOR_PRESS, ControlState.NORMAL);
				PlatformExecutor.getInstance().executeUiTask(SettingItem.this);
			}
		}, ControlEvent.POINTER_UP_INSIDE);

	}

	@Override
	public void run() {
		// This must mirror the NORMAL-state image and color set in the constructor; otherwise the
		// item stays styled as pressed.
		setBackgroundImageForState(normalImage, ControlState.NORMAL);
		setTitleColorForState(UIConstants.FONT_COLOR_SETTING, ControlState.NORMAL);
	}
}
