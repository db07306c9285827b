package com.melvomex.gss;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
