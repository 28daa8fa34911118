package jp.co.dradelor.gweb.picture;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
