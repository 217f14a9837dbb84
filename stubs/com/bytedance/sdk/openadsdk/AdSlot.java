// Stand-in for the Pangle ad SDK's ad request (ad service: plain stand-in). The stand-in reads
// the express size (banner height) and the ad count; the rest is accepted as callers pass it.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    String codeId;
    float expressWidthDp;
    float expressHeightDp;
    int adCount = 1;

    AdSlot() {
    }

    public static class Builder {

        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /** Wanted size of an express ad view, in dp. */
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            slot.expressWidthDp = widthDp;
            slot.expressHeightDp = heightDp;
            return this;
        }

        /** Wanted size of an ad image, in px. */
        public Builder setImageAcceptedSize(int width, int height) {
            // Dropped here, like deep link and orientation. Pangle sends them with the ad request.
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        /** How many ads one load hands back. */
        public Builder setAdCount(int adCount) {
            slot.adCount = Math.max(1, adCount);
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
