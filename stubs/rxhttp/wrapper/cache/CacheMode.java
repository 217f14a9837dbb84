// Stand-in for the RxHttp library's cache modes.
package rxhttp.wrapper.cache;

/**
 * RxHttp itself has more modes.
 */
public enum CacheMode {
    /** Network only; nothing is read from or written to the cache. */
    ONLY_NETWORK,
    /** Network first; answers are cached, and a cached answer is used when the network fails. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
