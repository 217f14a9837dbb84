// Stand-in for the RxHttp library's entry class: r.p(url) builds a form POST, r.k(url) a GET, on the
// OkHttp client given to r.o; relative URLs resolve against the domain the app sets.
package k.f.i;

import android.util.Log;

import okhttp3.OkHttpClient;

public final class r {

    private static volatile OkHttpClient client;
    private static volatile String domain = "";
    private static volatile boolean debug;
    private static volatile boolean segmentPrint;

    private r() {
    }

    /** Sets the OkHttp client every request runs on. */
    public static void o(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Turns request/response logging on; segmentPrint splits long log lines into pieces. */
    public static void r(boolean debugLog, boolean segment) {
        debug = debugLog;
        segmentPrint = segment;
    }

    /** Base address relative URLs resolve against. */
    public static void setDomain(String baseUrl) {
        domain = baseUrl == null ? "" : baseUrl;
    }

    /** A form-urlencoded POST to url. */
    public static t p(String url) {
        return new t("POST", resolve(url));
    }

    /** A GET of url (fields become query parameters). */
    public static t k(String url) {
        return new t("GET", resolve(url));
    }

    static OkHttpClient client() {
        OkHttpClient c = client;
        if (c == null) {
            throw new IllegalStateException("RxHttp: no OkHttpClient, call r.o(client) first");
        }
        return c;
    }

    static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = domain;
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        if (!base.isEmpty() && !base.endsWith("/") && !url.startsWith("/")) {
            return base + "/" + url;
        }
        return base + url;
    }

    static void log(String message) {
        if (!debug) {
            return;
        }
        if (!segmentPrint || message.length() <= 3000) {
            Log.d("RxHttp", message);
            return;
        }
        for (int i = 0; i < message.length(); i += 3000) {
            Log.d("RxHttp", message.substring(i, Math.min(message.length(), i + 3000)));
        }
    }
}
