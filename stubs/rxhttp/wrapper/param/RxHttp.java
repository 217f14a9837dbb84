// Stand-in for the RxHttp library's entry class: postForm(url) builds a form POST, get(url) a GET, on the
// OkHttp client given to init; relative URLs resolve against the domain the app sets.
package rxhttp.wrapper.param;

import android.util.Log;

import okhttp3.OkHttpClient;

public final class RxHttp {

    private static volatile OkHttpClient client;
    private static volatile String domain = "";
    private static volatile boolean debug;
    private static volatile boolean segmentPrint;

    private RxHttp() {
    }

    /** Sets the OkHttp client every request runs on. */
    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Turns request/response logging on; segmentPrint splits long log lines into pieces. */
    public static void setDebug(boolean debugLog, boolean segment) {
        debug = debugLog;
        segmentPrint = segment;
    }

    /** Base address relative URLs resolve against. */
    public static void setDomain(String baseUrl) {
        domain = baseUrl == null ? "" : baseUrl;
    }

    /** A form-urlencoded POST to url. */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam("POST", resolve(url));
    }

    /** A GET of url (fields become query parameters). */
    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam("GET", resolve(url));
    }

    static OkHttpClient client() {
        OkHttpClient c = client;
        // Without init this stub throws; RxHttp itself builds a default client.
        if (c == null) {
            throw new IllegalStateException("RxHttp: no OkHttpClient, call RxHttp.init(client) first");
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
