// Stand-in for the Angle engine's AngleActivity: the Activity that holds the engine's surface view.
package com.angle;

import android.app.Activity;

public class AngleActivity extends Activity {
	/** Top of the content view on screen, in pixels. */
	public static int _contentViewTop;
	public AngleSurfaceView mGLSurfaceView;
}
