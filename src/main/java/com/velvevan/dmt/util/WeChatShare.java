/*
 * Shares a web page link to WeChat through its Open SDK, keeping one registered API object for the
 * whole process. getInstance creates and registers that object on first use. shareWebpage wraps
 * the URL, title and description in a webpage message and sends it. Scene 1 picks Moments, and any
 * other value picks a chat.
 */
package com.velvevan.dmt.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享网页（0 好友，1 朋友圈）
 */
public class WeChatShare {

    /** 代码中没有给出微信 AppID */
    private static final String APP_ID = "";
    private static WeChatShare instance;
    private final IWXAPI api;

    private WeChatShare(Context context) {
        // The application context is used so the singleton does not keep the calling Activity
        // alive.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
        api.registerApp(APP_ID);
    }

    public static WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare(context);
        }
        return instance;
    }

    public void shareWebpage(int scene, String url, String title, String desc) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request its own transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
