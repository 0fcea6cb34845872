// Stand-in for the Angle engine's AngleUI: the root object of the scene, which AngleSurfaceView steps, draws and hands touches to.
package com.angle;

import android.view.MotionEvent;

public class AngleUI extends AngleObject {
	public AngleActivity mActivity;

	public AngleUI(AngleActivity activity) {
		mActivity = activity;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** AngleSurfaceView passes every touch of the view here. */
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
