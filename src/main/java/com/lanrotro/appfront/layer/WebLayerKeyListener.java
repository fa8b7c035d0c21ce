/*
 * Intercepts keys on the web view. Back goes back in the web history when it can, and otherwise
 * reaches the layer listener as BROWSER_BACK. The four arrow keys are copied to the listener and
 * still left to the view. The handledBack flag pairs each Back release with its press.
 */
package com.lanrotro.appfront.layer;

import android.view.KeyEvent;
import android.view.View;

import appfront.event.EventType;
import appfront.event.KeyCode;
import appfront.event.KeyEventBuilder;
import appfront.runtime.Clock;

import com.lanrotro.appfront.AnimationContext;

class WebLayerKeyListener implements View.OnKeyListener {
	
	private boolean handledBack;
	final WebLayer2 layer;
	
	WebLayerKeyListener(WebLayer2 holder) {
		layer = holder;
	}
	
	@Override
	public boolean onKey(final View v, int keyCode, final KeyEvent event) {
		boolean handled = true;
		
		switch (keyCode) {
		// Back is consumed for every action, whether or not anything is sent.
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				if (layer.webView.canGoBack()) {
					// A press that navigated suppresses the matching release, which then only
					// resets the flag.
					handledBack = true;
					layer.webView.goBack();
				} else {
					handledBack = false;
					if (layer.listener != null) {
						// A fresh builder without a timestamp is used here, unlike the arrow-key
						// path.
						layer.listener.buildKeyEvent(new KeyEventBuilder().type(EventType.KEY_DOWN).code(KeyCode.BROWSER_BACK));
						AnimationContext.current().commit();
					}
				}
			else if (event.getAction() == KeyEvent.ACTION_UP) {
				if (layer.listener != null && !handledBack) {
					layer.listener.buildKeyEvent(new KeyEventBuilder().type(EventType.KEY_UP).code(KeyCode.BROWSER_BACK));
					AnimationContext.current().commit();
				}
				
				handledBack = false;
			}
			
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
			if (layer.listener != null && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP)) {
				EventType evtType = event.getAction() == KeyEvent.ACTION_DOWN ? EventType.KEY_DOWN : EventType.KEY_UP;
				
				// The shared builder is reset and stamped with the runtime clock before the key
				// code is set.
				layer.keyEvents.reset().type(evtType).timestamp(Clock.time());
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
					layer.listener.buildKeyEvent(layer.keyEvents.code(KeyCode.DOWN));
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					layer.listener.buildKeyEvent(layer.keyEvents.code(KeyCode.LEFT));
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					layer.listener.buildKeyEvent(layer.keyEvents.code(KeyCode.RIGHT));
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					layer.listener.buildKeyEvent(layer.keyEvents.code(KeyCode.UP));
					break;
				}
			}
			
			// Returning false lets the WebView handle the arrow key as well.
			handled = false;
			break;
		default:
			handled = false;
		}
		
		return handled;
	}
	
}
