package de.synolio.geoquiz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
