/*
 * Closes a Closeable unless it is null, dropping any IOException that close throws.
 */
package com.valsadex.funny.main.openglfilter.util.io;

import java.io.Closeable;
import java.io.IOException;

public final class StreamCloser {
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
