package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Test host only: stands in for httpclient 4.5's SchemeRegistryFactory, whose default registry
 * gives https to org.apache.http.conn.ssl.SSLSocketFactory as a SchemeSocketFactory. Under
 * Robolectric that class comes from android-all (Android's own, which is no SchemeSocketFactory),
 * so every `new DefaultHttpClient(params)` of the app failed on https with an
 * IncompatibleClassChangeError. Here https gets the same factory through Scheme's adaptor for
 * Android's LayeredSocketFactory, as on a phone; http is as in 4.5.
 */
@SuppressWarnings("deprecation")
public final class SchemeRegistryFactory {

    private SchemeRegistryFactory() {
    }

    public static SchemeRegistry createDefault() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }

    public static SchemeRegistry createSystemDefault() {
        return createDefault();
    }
}
