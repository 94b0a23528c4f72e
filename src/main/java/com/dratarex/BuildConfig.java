package com.dratarex;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
