package com.soltevel.gardenisland;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
