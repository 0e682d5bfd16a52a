// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man), written for this project.
package com.alibaba.sdk.android.man;

public class MANService {

    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
