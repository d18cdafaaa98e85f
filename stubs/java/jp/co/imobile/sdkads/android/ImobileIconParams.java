// Stand-in for the i-mobile SDK's icon ad parameters.
package jp.co.imobile.sdkads.android;

public class ImobileIconParams {
	/**
	 * Only the icon count is read in this stub; the SDK also applies the other settings.
	 */
	private int mIconSize;
	private int mIconNumber;
	private boolean mIconTitleEnable;
	private int mIconViewLayoutWidth;

	public void setIconSize(int iconSize) {
		mIconSize = iconSize;
	}

	public void setIconNumber(int iconNumber) {
		mIconNumber = iconNumber;
	}

	int getIconNumber() {
		return mIconNumber;
	}

	public void setIconTitleEnable(boolean enable) {
		mIconTitleEnable = enable;
	}

	public void setIconViewLayoutWidth(int width) {
		mIconViewLayoutWidth = width;
	}
}
