/*
 * Activity for this game. The only step it adds to AdActivity's start-up is placing the shared ad
 * layout over the full screen before Init runs.
 */
package jp.co.galdanix.cg7;

import android.os.Bundle;
import android.view.ViewGroup;

import jp.co.galdanix.commonlib.AdActivity;

public class AppActivity extends AdActivity {

	//起動時の処理
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//広告バナー用のレイアウトを画面に置いてから広告を初期化する
		addContentView(getLayoutInflater().inflate(R.layout.commonlib_ad, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Init();
	}
}
