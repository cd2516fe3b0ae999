package jp.co.normetix.gochiusa.chino;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
