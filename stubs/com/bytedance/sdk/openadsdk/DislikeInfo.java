// Stand-in for the Pangle ad SDK's dislike choices of an ad (ad service: plain stand-in).
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class DislikeInfo {

    private final List<FilterWord> filterWords;

    DislikeInfo(List<FilterWord> filterWords) {
        this.filterWords = filterWords;
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    /** The stand-in offers no personalization prompt, so this is null. */
    public PersonalizationPrompt getPersonalizationPrompt() {
        return null;
    }
}
