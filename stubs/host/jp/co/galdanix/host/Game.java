// Stand-in for the game's C++ side (cocos2d-x, not part of this repository): the configuration
// that the host sets, and a record of each call that the Java side makes into it.
// The shadows beside this file answer the Java side's native methods from here.
package jp.co.galdanix.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Game {
	public static boolean purchases;
	public static boolean amazon;
	public static boolean gameFeat;
	public static final List<String> products = new ArrayList<String>();
	public static final Map<Integer, String> tweetTexts = new HashMap<Integer, String>();
	private static final List<String> sCalls = new ArrayList<String>();

	private Game() {
	}

	// the configuration of the shipped game: purchases on, GameFeat on, three products
	public static void configure(boolean amazonBuild) {
		purchases = true;
		amazon = amazonBuild;
		gameFeat = true;
		products.clear();
		products.addAll(Arrays.asList("jp.co.galdanix.cg7.item01", "jp.co.galdanix.cg7.item02", "jp.co.galdanix.cg7.item03"));
		tweetTexts.clear();
		tweetTexts.put(0, "Playing CG7! #cg7");
		synchronized (sCalls) {
			sCalls.clear();
		}
	}

	static void record(String call) {
		synchronized (sCalls) {
			sCalls.add(call);
		}
	}

	public static List<String> calls() {
		synchronized (sCalls) {
			return new ArrayList<String>(sCalls);
		}
	}
}
