// Stand-in for the Pangle ad SDK's settings (ad service: plain stand-in). The stand-in only keeps
// the personalization data; the other settings have nothing to act on (it shows
// no real ads, downloads nothing and posts no notifications).
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    String data;

    TTAdConfig() {
    }

    /** The extra settings JSON (see Builder.data). */
    public String getData() {
        return data;
    }

    public static class Builder {

        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            // Pangle registers the app by this id. This stub drops it.
            return this;
        }

        /** Network types on which app downloads may start without asking. */
        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        /** Extra settings as a JSON array string (here: the personalization switch). */
        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
