package jp.co.galdanix.cg7;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
