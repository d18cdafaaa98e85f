// Stand-in for Adfurikun's ad view (not served by any registry): a plain view
// that keeps whether it rotates ads, which it does only with an app key.
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdfurikunLayout extends View {
	private String mAppKey;
	private boolean mRotating;
	private boolean mPaused;

	public AdfurikunLayout(Context context) {
		super(context);
	}

	public AdfurikunLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdfurikunAppKey(String appKey) {
		mAppKey = appKey;
	}

	public void startRotateAd() {
		mRotating = mAppKey != null && !mAppKey.isEmpty();
	}

	public void restartRotateAd() {
		startRotateAd();
	}

	public void stopRotateAd() {
		mRotating = false;
	}

	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

	public boolean isRotating() {
		return mRotating && !mPaused;
	}
}
