package com.xj.KnifeSawTheTree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
