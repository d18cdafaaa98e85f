// Stand-in for Adfurikun's popup listener.
package jp.tjkapp.adfurikunsdk;

public interface OnAdfurikunIntersAdFinishListener {
	void onAdfurikunIntersAdClose(int index);
	void onAdfurikunIntersAdCustomClose(int index);
	void onAdfurikunIntersAdError(int index, int err);
	void onAdfurikunIntersAdMaxEnd(int index);
	void onAdfurikunIntersAdSkip(int index);
}
