// Stand-in for the Alibaba MAN analytics SDK (com.alibaba.sdk.android.man), written for this project.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {

    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
