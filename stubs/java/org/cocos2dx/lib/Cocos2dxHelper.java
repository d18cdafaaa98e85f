// Stand-in for the cocos2d-x engine's helper (not served by any registry):
// background music as state only (path, playing or paused, volume), no sound.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	private static String sMusicPath;
	private static boolean sMusicPlaying;
	private static float sMusicVolume = 0.5f;

	/**
	 * isLoop is ignored here; the engine loops the music when it is true.
	 */
	public static synchronized void playBackgroundMusic(String path, boolean isLoop) {
		sMusicPath = path;
		sMusicPlaying = true;
	}

	public static synchronized void pauseBackgroundMusic() {
		sMusicPlaying = false;
	}

	public static synchronized float getBackgroundMusicVolume() {
		return sMusicVolume;
	}

	public static synchronized void setBackgroundMusicVolume(float volume) {
		sMusicVolume = volume;
	}

	public static synchronized String getBackgroundMusicPath() {
		return sMusicPath;
	}

	public static synchronized boolean isBackgroundMusicPlaying() {
		return sMusicPlaying;
	}
}
