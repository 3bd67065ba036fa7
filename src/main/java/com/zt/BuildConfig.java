package com.zt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
