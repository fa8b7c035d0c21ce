/*
 * Keeps a list of radio buttons and which one is checked. updateGroupChecked selects only the
 * given button and notifies the listener when the checked button moves from one button to another.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import java.util.ArrayList;
import java.util.List;

/***
 * RadioGroup
 */
public class RadioGroup {
	/***
	 * 値変更Listener
	 */
    public interface ValueChangeListener {
        void onValueChange();
    }

	/*** RadioGroup */
    private List<RadioButton> mRadioButtonList = new ArrayList<RadioButton>();
    private RadioButton mCheckedRadio;
    private ValueChangeListener mChangeListener;

    public RadioGroup() {
    }

    /***
     * RadioGroupに追加
     * @param radio RadioButton
     */
    public void add(RadioButton radio){
        mRadioButtonList.add(radio);
    }

    /***
     * 選択状態更新
     * @param checkedRadioButton 選択更新後のRadioButton
     */
    protected void updateGroupChecked(RadioButton checkedRadioButton){
        boolean change = false;
    	// Example with A and B: the first check of A records it without notifying, then checking B
    	// notifies, and checking B again does not. A button not in the list clears every button
    	// and leaves mCheckedRadio as it was.
    	for (RadioButton target : mRadioButtonList) {
            target.setSelected(target == checkedRadioButton);
            // 値が変更された場合は変更フラグをTRUE
            if ( target == checkedRadioButton){
            	if (mCheckedRadio != null && mCheckedRadio != checkedRadioButton ){
            		change = true;
            	}
            	mCheckedRadio = checkedRadioButton;
            }
        }

        if(change){
            if(mChangeListener != null)mChangeListener.onValueChange();
        }
    }

    /**
     * 選択状態のRadioButtonを取得する
     * @return 選択状態のRadioButton
     */
    public RadioButton getCheckedRadio(){
    	// Null until a button in the list has been checked.
    	return mCheckedRadio;
    }

    /**
     * 値変更ListenerのGetter
     * @return 値変更Listener
     */
    public ValueChangeListener getChangeListener() {
        return mChangeListener;
    }

    /**
     * 値変更ListenerのSetter
     * @param changeListener 値変更Listener
     */
    public void setChangeListener(ValueChangeListener changeListener) {
        this.mChangeListener = changeListener;
    }
}
