package com.bridevex.dingweiqinren;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
