package com.filter.photofilters.imageprocessors;

/**
 * Stand-in for the photofilters library (not served by any registry), whose filters run in its
 * native library NativeImageProcessor. That library is absent here, so it reports itself
 * unloaded and the callers' "unsupported" path runs.
 */
public final class NativeImageProcessor {

    private static final boolean LOADED = load();

    private static boolean load() {
        try {
            System.loadLibrary("NativeImageProcessor");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    public static boolean isLibraryLoaded() {
        return LOADED;
    }
}
