/*
 * Extends the platform switch with a fixed size taken from the selected background image and a
 * separately tracked checked flag. init must run before any Switch is constructed, because the
 * constructor sizes itself from WIDTH and HEIGHT, which stay 0 until init assigns them. A release
 * inside flips mChecked before the base class handles the event. setChecked updates both the
 * selected state and mChecked, while isChecked reads the selected state.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.event.Event;
import appfront.math.Rect;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlState;

import jp.co.fendavex.tankenmarusmart.util.Util;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class Switch extends appfront.ui.Switch {

	/** 
	 * スイッチ左右幅
	 */
	public static float WIDTH;

	/** 
	 * スイッチ上下幅
	 */
	public static float HEIGHT;

	/** 
	 * チェック状態。
	 */
	boolean mChecked;

	/**
	 * コンストラクタ。
	 * @param x
	 * @param y
	 * @param check
	 */
	public Switch(float x, float y, boolean check) {
		super(Rect.create(x, y, WIDTH, HEIGHT));
		this.mChecked = check;
		this.setChecked(this.mChecked);

		// Only a release inside is subscribed, which matches the toggle branch in controlAction.
		this.addTarget(null, ControlEvent.POINTER_UP_INSIDE);
	}

	/**
	 * オブジェクトの初期処理を実行する。
	 */
	public static void init() {
		Switch.getAppearance().setBackgroundImageForState(
		        ResourceManager.IMAGE.SWITCH_ON_NORMAL.getImage(),
		        Util.makeSet(ControlState.SELECTED));
		// The on variants are keyed by a state set that combines SELECTED with the disabled or
		// highlighted state.
		Switch.getAppearance().setBackgroundImageForState(
		        ResourceManager.IMAGE.SWITCH_ON_DISABLE.getImage(),
		        Util.makeSet(ControlState.DISABLED, ControlState.SELECTED));
		Switch.getAppearance().setBackgroundImageForState(
		        ResourceManager.IMAGE.SWITCH_ON_PRESS.getImage(),
		        Util.makeSet(ControlState.HIGHLIGHTED, ControlState.SELECTED));

		Switch.getAppearance().setBackgroundImageForState(
		        ResourceManager.IMAGE.SWITCH_OFF_NORMAL.getImage(),
		        Util.makeSet(ControlState.NORMAL));
		Switch.getAppearance().setBackgroundImageForState(
		        ResourceManager.IMAGE.SWITCH_OFF_DISABLE.getImage(),
		        Util.makeSet(ControlState.DISABLED));
		Switch.getAppearance().setBackgroundImageForState(
		        ResourceManager.IMAGE.SWITCH_OFF_PRESS.getImage(),
		        Util.makeSet(ControlState.HIGHLIGHTED));

		Switch.getAppearance().setThumbImageForState(
		        ResourceManager.IMAGE.RADIO_ON_NORMAL.getImage(),
		        Util.makeSet(ControlState.SELECTED));
		Switch.getAppearance().setThumbImageForState(
		        ResourceManager.IMAGE.RADIO_OFF_NORMAL.getImage(),
		        Util.makeSet(ControlState.NORMAL));
		// Both sizes come from the SWITCH_ON_NORMAL image registered above, so this step must stay
		// after that call.
		WIDTH = getAppearance().getBackgroundImageForState(
		        Util.makeSet(ControlState.SELECTED)).getSize().width();
		HEIGHT = getAppearance().getBackgroundImageForState(
		        Util.makeSet(ControlState.SELECTED)).getSize().height();
	}

	@Override
	public void controlAction(final Control sender, final ControlEvent event,
	        final Event cause) {
		if (event == ControlEvent.POINTER_DOWN) {
			// none
		} else if (event == ControlEvent.POINTER_UP_INSIDE) {
			// The flag is toggled here, before the base handling below runs.
			this.mChecked = !this.mChecked;
		}

		super.controlAction(sender, event, cause);
	}

	/**
	 * チェック状態を返す。
	 * 
	 * @return チェック状態
	 */

	public boolean isChecked() {
		return this.isSelected();
	}

	/**
	 * チェック状態を設定する。
	 * 
	 * @param checked 設定値
	 */
	public void setChecked(final boolean checked) {
		this.setSelected(checked);
		this.mChecked = checked;
	}
}
