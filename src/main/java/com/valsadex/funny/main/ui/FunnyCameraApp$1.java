/*
 * Hostname verifier that rejects an empty hostname or a session with no peer host, and otherwise
 * returns whatever the platform default HttpsURLConnection verifier decides. Any exception, such
 * as a null session, also yields false.
 */
package com.valsadex.funny.main.ui;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class FunnyCameraApp$1 implements HostnameVerifier {
    /**
     * Application reference stored at construction; verify does not use it.
     */
    final FunnyCameraApp app;
    
    FunnyCameraApp$1(final FunnyCameraApp app) {
        this.app = app;
    }
    
    @Override
    public final boolean verify(final String s, final SSLSession sslSession) {
        try {
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(sslSession.getPeerHost())) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        }
        catch (Exception ex) {}
        return false;
    }
}
