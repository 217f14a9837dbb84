// Stand-in for the RxHttp library's request builder: add(key, value) adds a field, asClass(Class) runs the
// request on OkHttp (on Schedulers.io()) and parses the JSON body with Gson into that class.
package rxhttp.wrapper.param;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import rxhttp.RxHttpPlugins;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class RxHttpFormParam {

    private static final Gson GSON = new Gson();

    private final String method;
    private final String url;
    private final Map<String, String> fields = new LinkedHashMap<>();

    RxHttpFormParam(String method, String url) {
        this.method = method;
        this.url = url;
    }

    /** Adds a field (form field for POST, query parameter for GET); a null value is left out. */
    public RxHttpFormParam add(String key, Object value) {
        if (value != null) {
            fields.put(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * Emits the response body parsed into type, then completes. Connection failures and HTTP error
     * codes go to onError; disposing cancels the call.
     */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            Call call = RxHttp.client().newCall(buildRequest());
            emitter.setCancellable(call::cancel);
            T value;
            try {
                String body = fetch(call);
                value = GSON.fromJson(body, type);
                if (value == null) {
                    throw new JsonParseException("empty body from " + url);
                }
            } catch (Throwable e) {
                RxHttp.log("<-- " + method + " " + url + " failed: " + e);
                emitter.tryOnError(e);
                return;
            }
            emitter.onNext(value);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    private Request buildRequest() {
        if ("GET".equals(method)) {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                builder.addQueryParameter(field.getKey(), field.getValue());
            }
            return new Request.Builder().url(builder.build()).get().build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            form.add(field.getKey(), field.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }

    /** Runs the call; when the network itself fails, the cache settings may answer instead. */
    private String fetch(Call call) throws IOException {
        String cacheKey = RxHttpPlugins.cacheKey(method, url, fields);
        RxHttp.log("--> " + method + " " + url + " " + fields);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            String cached = RxHttpPlugins.readOnNetworkFailure(cacheKey);
            if (cached != null) {
                RxHttp.log("<-- " + method + " " + url + " from cache after " + e);
                return cached;
            }
            throw e;
        }
        try (ResponseBody body = response.body()) {
            String text = body == null ? "" : body.string();
            RxHttp.log("<-- " + response.code() + " " + method + " " + url + " " + text);
            if (!response.isSuccessful()) {
                // RxHttp itself throws HttpStatusCodeException here; this stub throws a plain
                // IOException.
                throw new IOException("HTTP " + response.code() + " from " + method + " " + url);
            }
            RxHttpPlugins.store(cacheKey, text);
            return text;
        }
    }
}
