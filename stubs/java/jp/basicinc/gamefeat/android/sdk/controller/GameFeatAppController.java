// Stand-in for the GameFeat SDK (not served by any registry): show() opens the offer wall
// by starting an activity for its action, as the SDK starts its own.
package jp.basicinc.gamefeat.android.sdk.controller;

import android.content.Context;
import android.content.Intent;

public class GameFeatAppController {
	public static final String ACTION_OFFER_WALL = "jp.basicinc.gamefeat.android.sdk.OFFER_WALL";

	public static void show(Context context) {
		context.startActivity(new Intent(ACTION_OFFER_WALL));
	}
}
