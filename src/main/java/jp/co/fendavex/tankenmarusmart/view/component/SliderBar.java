/*
 * Wraps the platform slider so that, when a non-zero step is given, reported values snap to the
 * nearest multiple of that step. During a drag, controlAction reports the value through onSlide.
 * On release, it snaps the slider itself and reports through onSlideEnd. The static init sets the
 * thumb and track images on the slider appearance and uses no instance.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.event.Event;
import appfront.math.Rect;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlState;
import appfront.ui.Slider;

import java.util.HashSet;
import java.util.Set;

import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class SliderBar extends Slider {

	/** 
	 * スライド時のリスナー設定
	 */
	private SliderBarListener mSlideBarListener;

	/** 計算割合
	 */
	private float mPer = 0;

	/**
	 * コンストラクタ
	 * @param frame
	 * @param perValue
	 */
	public SliderBar(Rect frame, final float perValue) {
		super(frame);
		// A step of 0 turns snapping off, and the slider's raw value is then reported.
		mPer = perValue;

		this.setContinuous(false);
		// Subscribes to drag and release events, both inside and outside the bounds, which are the
		// same four events controlAction branches on.
		this.addTarget(null, 
		        ControlEvent.POINTER_DRAG_INSIDE, 
		        ControlEvent.POINTER_DRAG_OUTSIDE, 
		        ControlEvent.POINTER_UP_INSIDE, 
		        ControlEvent.POINTER_UP_OUTSIDE);
	}

	public static void init() {
		Set<ControlState> normal = new HashSet<ControlState>();
		normal.add(ControlState.NORMAL);

		Set<ControlState> disable = new HashSet<ControlState>();
		disable.add(ControlState.DISABLED);

		Set<ControlState> highlighted = new HashSet<ControlState>();
		highlighted.add(ControlState.HIGHLIGHTED);

		// slider thumb image
		getSliderAppearance().setThumbImageForState(
		        ResourceManager.IMAGE.SLIDER_THUMB_NORMAL.getResizableImage(),
		        normal);
		getSliderAppearance().setThumbImageForState(
		        ResourceManager.IMAGE.SLIDER_THUMB_DISABLED.getResizableImage(),
		        disable);
		// Only the thumb gets a highlighted image; the tracks have none for that state.
		getSliderAppearance().setThumbImageForState(
		        ResourceManager.IMAGE.SLIDER_THUMB_PRESS.getResizableImage(),
		        highlighted);

		// slider max track image
		getSliderAppearance().setMaximumTrackImageForState(
		        ResourceManager.IMAGE.SLIDER_BG_NORMAL.getResizableImage(),
		        normal);
		getSliderAppearance().setMaximumTrackImageForState(
		        ResourceManager.IMAGE.SLIDER_BG_DISABLED.getResizableImage(),
		        disable);

		// slider min track image
		getSliderAppearance().setMinimumTrackImageForState(
		        ResourceManager.IMAGE.SLIDER_PROGRESS_NORMAL
		                .getResizableImage(), normal);
		getSliderAppearance()
		        .setMinimumTrackImageForState(
		                ResourceManager.IMAGE.SLIDER_PROGRESS_DISABLED
		                        .getResizableImage(), disable);
	}

	@Override
	public void controlAction(final Control sender, final ControlEvent event,
	        final Event cause) {
		super.controlAction(sender, event, cause);

		if (event == ControlEvent.POINTER_UP_INSIDE
		        || event == ControlEvent.POINTER_UP_OUTSIDE) {
			// On release the snapped value is written back, so the thumb jumps to the nearest
			// step.
			float value = 0;
			if (mPer != 0) {
				value = convertPerValue();
				this.setValue(value);
			} else {
				value = this.getValue();
			}
			// Without a listener the value is still snapped, but it is not reported.
			if (mSlideBarListener != null) {
				mSlideBarListener.onSlideEnd(value);
			}
		} else if (event == ControlEvent.POINTER_DRAG_INSIDE
		        || event == ControlEvent.POINTER_DRAG_OUTSIDE) {
			// During a drag the snapped value is only reported, not set, so the thumb still
			// follows the pointer.
			float value = 0;
			if (mPer != 0) {
				value = convertPerValue();
			} else {
				value = this.getValue();
			}
			if (mSlideBarListener != null) {
				mSlideBarListener.onSlide(value);
			}
		}
	}

	/**
	 * 割合による整数値を計算する。
	 * @return
	 */
	private float convertPerValue() {
		// Adding half a step and truncating the quotient rounds to the nearest step for
		// non-negative values: 0.37 with step 0.1 gives 0.42 / 0.1 = 4.2, cast to 4, times 0.1 =
		// 0.4.
		return ((int) ((this.getValue() + (mPer / 2)) / mPer)) * mPer;
	}

	/**
	 * スライド時のリスナー取得
	 * @return SlideBarlistener
	 */
	public SliderBarListener getSlideBarlistener() {
		return mSlideBarListener;
	}

	/**
	 * スライド時のリスナー設定
	 * @param slideBarlistener
	 */
	public void setSlideBarListener(final SliderBarListener slideBarlistener) {
		this.mSlideBarListener = slideBarlistener;
	}

	public interface SliderBarListener {

		/**
		 * スライディング時
		 * @param value 値
		 */
		void onSlide(float value);

		/**
		 * スライド終了時
		 * @param value 値
		 */
		void onSlideEnd(float value);
	}
}
