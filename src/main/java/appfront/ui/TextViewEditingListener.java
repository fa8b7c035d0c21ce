/*
 * Passes text input callbacks from the layer to a text view. It keeps the view's editing flag in
 * step with begin and end and forwards each event to the view's optional delegate. Unlike the text
 * field listener, it sends no control events, so the requested and accepted flags have no effect.
 */
package appfront.ui;

import com.lanrotro.appfront.layer.TextInputListener;

class TextViewEditingListener implements TextInputListener {

    final TextView textView;

    TextViewEditingListener(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onBeginEditing(boolean requested) {
        textView.editing = true;
        if (textView.delegate != null) {
            textView.delegate.textViewDidBeginEditing(textView);
        }
    }

    @Override
    public void onChange(boolean requested) {
        if (textView.delegate != null) {
            textView.delegate.textViewDidChange(textView);
        }
    }

    @Override
    public void onEndEditing(boolean requested, boolean accepted) {
        textView.editing = false;
        if (textView.delegate != null) {
            textView.delegate.textViewDidEndEditing(textView);
        }
    }

    @Override
    public boolean onInsertText(int position, int count, String newText) {
        TextViewDelegate delegate = textView.delegate;
        // Without a delegate every change is allowed. Otherwise the delegate's answer is returned.
        return (delegate == null) || delegate.textViewShouldChangeText(textView, position, count, newText);
    }
}
