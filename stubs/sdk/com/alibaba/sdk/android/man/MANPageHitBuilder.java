// Stand-in for the Alibaba MAN analytics SDK's page-hit builder (com.alibaba.sdk.android.man),
// written for this project.
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANPageHitBuilder {

    private final String pageName;
    private long duration;

    public MANPageHitBuilder(String pageName) {
        this.pageName = pageName;
    }

    public MANPageHitBuilder setDurationOnPage(long duration) {
        this.duration = duration;
        return this;
    }

    public Map<String, String> build() {
        Map<String, String> hit = new HashMap<>();
        hit.put("page", pageName);
        hit.put("duration", String.valueOf(duration));
        return hit;
    }
}
