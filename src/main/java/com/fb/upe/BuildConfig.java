package com.fb.upe;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
