package com.belneza.cameraruler;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
