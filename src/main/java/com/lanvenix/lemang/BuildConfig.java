package com.lanvenix.lemang;

public final class BuildConfig {

    public static final boolean DEBUG = false;
}
