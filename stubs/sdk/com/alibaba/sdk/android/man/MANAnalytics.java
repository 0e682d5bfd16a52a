// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man), written for this project.
// Nothing is uploaded: it keeps the hits it is sent (see MANTracker).
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    private final MANTracker tracker = new MANTracker();

    public void init(Application application, Context context) {
        tracker.enabled = true;
    }

    /**
     * Does nothing here, unlike MAN, which ties later statistics to this account.
     */
    public void updateUserAccount(String userNick, String userId) {
    }

    public MANTracker getDefaultTracker() {
        return tracker;
    }
}
