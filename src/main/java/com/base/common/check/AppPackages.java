package com.base.common.check;

/**
 * Package names the rate button compares with; hidden strings, read through FileProviderAuthority.
 */
public final class AppPackages {
    public static final String RATING_APP = FileProviderAuthority.get("");
    public static final String ALTERNATE_APP = FileProviderAuthority.get("");
}
