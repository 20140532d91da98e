package com.elvatix.glaryutilities;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
