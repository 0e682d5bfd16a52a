// Stand-in for the Alibaba MAN analytics SDK's tracker (com.alibaba.sdk.android.man), written for
// this project: it keeps every hit sent after init in memory.
package com.alibaba.sdk.android.man;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MANTracker {

    volatile boolean enabled; // MANAnalytics.init 之后才记录
    private final List<Map<String, String>> hits = new ArrayList<>();

    public synchronized void send(Map<String, String> hit) {
        if (enabled) {
            hits.add(new HashMap<>(hit));
        }
    }

    /** For tests: the hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(hits);
    }
}
