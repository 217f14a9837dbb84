// Stand-in for the Pangle ad SDK's personalization prompt type (ad service: plain stand-in); the
// stand-in never offers one (DislikeInfo.getPersonalizationPrompt is null).
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {

    private PersonalizationPrompt() {
    }
}
