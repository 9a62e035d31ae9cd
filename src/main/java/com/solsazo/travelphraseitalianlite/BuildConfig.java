package com.solsazo.travelphraseitalianlite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
