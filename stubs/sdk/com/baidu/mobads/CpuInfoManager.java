// Stand-in for the Baidu content SDK (com.baidu.mobads.CpuInfoManager), written for this project:
// the content page is a local page on the backend base URL (system property dmt.api.url).
package com.baidu.mobads;

import android.content.Context;

public class CpuInfoManager {

    public interface UrlListener {
        void onUrl(String url);
    }

    public static void getCpuInfoUrl(Context context, String appId, int channel, UrlListener listener) {
        String base = System.getProperty("dmt.api.url", "http://localhost:8080/");
        listener.onUrl(base + "cpu/" + channel + "/" + appId);
    }
}
