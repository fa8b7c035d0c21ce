/*
 * Passes text input callbacks from the layer to a text field. It keeps the field's editing flag in
 * step with begin and end and forwards each event to the field's optional delegate. When a
 * callback's requested flag is true, it also sends the matching control event through the field.
 */
package appfront.ui;

import com.lanrotro.appfront.layer.TextInputListener;

class TextFieldEditingListener implements TextInputListener {

    final TextField textField;

    TextFieldEditingListener(TextField textField) {
        this.textField = textField;
    }

    @Override
    public void onBeginEditing(boolean requested) {
        // The flag is set before the delegate is called, so the delegate already sees the field as
        // editing.
        textField.editing = true;
        if (textField.delegate != null) {
            textField.delegate.textFieldDidBeginEditing(textField);
        }
        if (requested) {
            textField.sendActionsForControlEvent(ControlEvent.EDITING_DID_BEGIN, null);
        }
    }

    @Override
    public void onChange(boolean requested) {
        if (textField.delegate != null) {
            textField.delegate.textFieldDidChange(textField);
        }
        if (requested) {
            textField.sendActionsForControlEvent(ControlEvent.EDITING_CHANGED, null);
        }
    }

    @Override
    public void onEndEditing(boolean requested, boolean accepted) {
        textField.editing = false;
        if (textField.delegate != null) {
            textField.delegate.textFieldDidEndEditing(textField);
        }
        // Control events go out only for requested ends. An accepted end sends
        // EDITING_DID_END_ON_EXIT, otherwise EDITING_DID_END. For example, requested true with
        // accepted false sends EDITING_DID_END.
        if (requested) {
            if (accepted) {
                textField.sendActionsForControlEvent(ControlEvent.EDITING_DID_END_ON_EXIT, null);
            }
            else {
                textField.sendActionsForControlEvent(ControlEvent.EDITING_DID_END, null);
            }
        }
    }

    @Override
    public boolean onInsertText(int position, int count, String newText) {
        TextFieldDelegate delegate = textField.delegate;
        // Without a delegate every insertion is allowed. With a delegate, its answer for this
        // position, count and text is returned as is.
        return (delegate == null) || delegate.textFieldShouldChangeCharacters(textField, position, count, newText);
    }
}
