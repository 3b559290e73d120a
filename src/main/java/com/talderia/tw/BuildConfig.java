package com.talderia.tw;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
