/*
 * Radio button tied to a RadioGroup. Constructing it checked, setChecked(true), a VALUE_CHANGED
 * event or a tap on the title image each end in updateGroupChecked, which selects this button and
 * clears the rest. Unchecked images come from the static init and checked ones are set per
 * instance. An optional title image button placed after the check mark mirrors the highlighted,
 * selected and enabled states through the overridden setters.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.event.Event;
import appfront.graphics.Image;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.property.PropertyChange;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlImagePosition;
import appfront.ui.ControlState;
import appfront.ui.ControlTarget;

import jp.co.fendavex.tankenmarusmart.util.Util;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class RadioButton extends appfront.ui.RadioButton {

	/**
	 * Sets the unchecked images for normal, disabled and highlighted states through
	 * getAppearance_2; the checked images are set per instance in the constructor.
	 */
	public static void init() {
	    getAppearance_2().setImageForState(
	    		ResourceManager.IMAGE.RADIO_OFF_NORMAL.getResizableImage(),
                Util.makeSet(ControlState.NORMAL));
	    
	    getAppearance_2().setImageForState(
	    		ResourceManager.IMAGE.RADIO_OFF_DISABLE.getResizableImage(),
                Util.makeSet(ControlState.DISABLED));
	    
	    getAppearance_2().setImageForState(
	    		ResourceManager.IMAGE.RADIO_OFF_PRESS.getResizableImage(),
                Util.makeSet(ControlState.HIGHLIGHTED));

	}

    private RadioGroup mGroup;

    public RadioButton(Rect frame, boolean checked, RadioGroup group) {
        super(frame);
        
        // チェックマークの色
        setTintColor(Color.OPAQUE_WHITE);
        
        // The button joins the group before the check below, because updateGroupChecked only
        // selects buttons in its list. A null group throws here.
        group.add(this);
    	mGroup = group;
        if(checked){
            mGroup.updateGroupChecked(this);
        }

        // チェック状態のイメージ表示位置
        setImagePosition(ControlImagePosition.LEFT);
        setImageEdgeInsets(EdgeInsets.create(5));
        
        this.addTarget(null, ControlEvent.VALUE_CHANGED);
       
        setCheckImageForState(
        		ResourceManager.IMAGE.RADIO_ON_NORMAL.getResizableImage(),
                Util.makeSet(ControlState.SELECTED));
        
        setCheckImageForState(
        		ResourceManager.IMAGE.RADIO_ON_DISABLE.getResizableImage(),
                Util.makeSet(ControlState.DISABLED, ControlState.SELECTED));
        
        setCheckImageForState(
        		ResourceManager.IMAGE.RADIO_ON_PRESS.getResizableImage(),
                Util.makeSet(ControlState.HIGHLIGHTED, ControlState.SELECTED));
                
    }

    @Override
    public void controlAction(Control sender, ControlEvent event, Event cause) {
        if (event == ControlEvent.POINTER_DOWN) {
        	// 無し
        } else if (event == ControlEvent.VALUE_CHANGED) {
        	mGroup.updateGroupChecked(this);
        }
        super.controlAction(sender, event, cause);
    }

    public boolean isChecked(){
    	return this.isSelected();
    }
    
    /**
     * Passing false only clears this button; the group keeps its recorded checked button. Passing
     * true goes through the group so the others are cleared.
     */
    public void setChecked(boolean checked){
    	this.setSelected(checked);
    	
        if(checked){
            mGroup.updateGroupChecked(this);
        }
    }
    
    Button imageButton;

    /**
     * imageButton is null until setTitleImage runs, so these overrides only forward state after
     * that.
     */
    @Override
	public PropertyChange setHighlighted(boolean highlighted) {

    	if( imageButton != null){
    		imageButton.setHighlighted(highlighted);
    	}

    	return super.setHighlighted(highlighted);
	}

	@Override
	public PropertyChange setSelected(boolean selected) {
		if( imageButton != null){
    		imageButton.setSelected(selected);
    	}

    	return super.setSelected(selected);
	}

	@Override
	public PropertyChange setEnabled(boolean enabled) {

		if( imageButton != null){
    		imageButton.setEnabled(enabled);
    	}

    	return super.setEnabled(enabled);
	}

	public void setTitleImage(final Image controlImage, float magnification){
        float x = 0;

        // チェックマークの位置
        x += getImageEdgeInsets().left() + getImageEdgeInsets().right()
        		+ getCheckImageForState(Util.makeSet(ControlState.SELECTED)).getSize().width();
        // タイトル画像の位置
        x += getTitleEdgeInsets().left();
        Rect rect = Rect.create(x, 0, 
        		controlImage.getSize().width()*magnification,
        		controlImage.getSize().height()*magnification);
    	imageButton = new Button(rect);
    	imageButton.setBackgroundImageForState(controlImage, ControlState.NORMAL);
    	imageButton.setUserInteractionEnabled(false);
        // A pointer up inside the title image selects this button in the group.
        imageButton.addTarget(new ControlTarget(){
        	@Override
        	public void action(Control sender, ControlEvent event, Event cause) {
            	mGroup.updateGroupChecked(RadioButton.this);
        	}
        }, ControlEvent.POINTER_UP_INSIDE);
		addSubview(imageButton);
	}

}
