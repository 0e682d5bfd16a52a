// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man), written for this project.
// Nothing is uploaded: it keeps the account it is told and the hits it is sent (see MANTracker).
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    private final MANTracker tracker = new MANTracker();
    private String userNick;
    private String userId;

    public void init(Application application, Context context) {
        tracker.enabled = true;
    }

    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }

    public MANTracker getDefaultTracker() {
        return tracker;
    }

    /** For tests: the account last given to updateUserAccount. */
    public String getUserNick() {
        return userNick;
    }

    /** For tests: the user id last given to updateUserAccount. */
    public String getUserId() {
        return userId;
    }
}
