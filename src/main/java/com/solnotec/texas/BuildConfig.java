package com.solnotec.texas;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
