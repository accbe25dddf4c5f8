/*
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView (the renderer is not here): a plain View that hands the
 * keys the engine consumes (back, menu, d-pad centre) to the C++ side's record on the GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import org.cocos2dx.host.NativeRecord;

public class Cocos2dxGLSurfaceView extends View {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return handleKey(keyCode, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleKey(keyCode, false) || super.onKeyUp(keyCode, event);
	}

	private boolean handleKey(final int keyCode, final boolean isPressed) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				Cocos2dxHelper.runOnGLThread(() -> NativeRecord.record("nativeKeyEvent", keyCode, isPressed));
				return true;
			default:
				return false;
		}
	}
}
