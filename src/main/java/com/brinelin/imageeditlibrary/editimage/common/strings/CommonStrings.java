/*
 * Exposes one constant, set once at class load from FileProviderAuthority.resolve("").
 */
package com.brinelin.imageeditlibrary.editimage.common.strings;

import com.base.common.check.FileProviderAuthority;

public final class CommonStrings {
    public static final String defaultValue = FileProviderAuthority.resolve("");
}
