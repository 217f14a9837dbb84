// Stand-in for the Umeng analytics SDK's agent (analytics service: does nothing; no data is
// collected or sent).
package com.umeng.analytics;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
