package br.com.lordavan.android.cinequanon;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
