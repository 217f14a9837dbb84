// Stand-in for the RxHttp library's cache settings: setCache(dir, maxSize, mode) sets a disk cache of
// response bodies, setExcludeCacheKeys(keys...) names fields left out of the cache key (e.g. a timestamp).
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import rxhttp.wrapper.cache.CacheMode;

public final class RxHttpPlugins {

    private static File dir;
    private static long maxSize;
    private static CacheMode mode = CacheMode.ONLY_NETWORK;
    private static final Set<String> ignoredKeys = new HashSet<>();

    private RxHttpPlugins() {
    }

    public static synchronized void setCache(File cacheDir, long maxBytes, CacheMode cacheMode) {
        dir = cacheDir;
        maxSize = maxBytes;
        mode = cacheMode;
    }

    public static synchronized void setExcludeCacheKeys(String... keys) {
        ignoredKeys.clear();
        ignoredKeys.addAll(Arrays.asList(keys));
    }

    /** Key of one request: method, url and its fields in name order, without the ignored ones. */
    public static synchronized String cacheKey(String method, String url, Map<String, String> fields) {
        StringBuilder sb = new StringBuilder(method).append(' ').append(url);
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            if (!ignoredKeys.contains(field.getKey())) {
                sb.append('&').append(field.getKey()).append('=').append(field.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cached body for key when the mode reads the cache after a network failure, else null. */
    public static synchronized String readOnNetworkFailure(String key) {
        if (mode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE || dir == null) {
            return null;
        }
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps a successful body; the oldest entries go when the folder outgrows its size. */
    public static synchronized void store(String key, String body) {
        if (mode == CacheMode.ONLY_NETWORK || dir == null) {
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxSize || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        try {
            Files.write(new File(dir, key).toPath(), bytes);
        } catch (IOException e) {
            return;
        }
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; i < files.length && total > maxSize; i++) {
            if (!files[i].getName().equals(key)) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }
}
