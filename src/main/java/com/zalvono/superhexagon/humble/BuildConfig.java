package com.zalvono.superhexagon.humble;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
