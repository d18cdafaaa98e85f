// Stand-in for the cocos2d-x engine's activity (not served by any registry):
// it only puts the engine's view, a plain view, on screen.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frame = new FrameLayout(this);
		View engineView = new View(this);
		engineView.setContentDescription("Cocos2dxGLSurfaceView");
		frame.addView(engineView);
		setContentView(frame);
	}
}
