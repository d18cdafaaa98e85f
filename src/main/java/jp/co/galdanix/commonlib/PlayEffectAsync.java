/*
 * A Runnable holding one file name. Creating it does nothing; the name reaches
 * ActivityBase.CallPlayEffectAsync only when run() is called, on whichever thread runs it.
 */
package jp.co.galdanix.commonlib;

/*****************************************************
 * ClassName	: PlayEffectAsync
 * Summary		: 効果音の再生要求をゲームに渡す（別スレッドで実行）
 *****************************************************/
public class PlayEffectAsync implements Runnable {
	private final String mFileName;

	public PlayEffectAsync(String fileName) {
		mFileName = fileName;
	}

	@Override
	public void run() {
		ActivityBase.CallPlayEffectAsync(mFileName);
	}
}
