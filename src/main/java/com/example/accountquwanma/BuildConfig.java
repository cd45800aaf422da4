package com.example.accountquwanma;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
