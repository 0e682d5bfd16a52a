/*
 * Stateless helpers: a mainland mobile-number check, a same-origin test for two URLs, and a setter
 * that puts a drawable above a TextView's text.
 */
package com.velvevan.dmt.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class CommonUtil {

    /**
     * 大陆手机号：11位，1开头，第二位3-9
     */
    public static boolean isMobileNumber(String phone) {
        // The whole string must match, e.g. "13812345678" passes, while "12812345678" fails on its
        // second digit.
        return Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * 两个地址是否同源：协议、主机和端口都相同
     */
    public static boolean isSameOrigin(String url, String baseUrl) {
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort()
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme());
    }

    /**
     * 设置文字上方的图标
     */
    public static void setTextViewIcon(Context context, TextView textView, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // setCompoundDrawables uses the bounds as given, so they are set to the drawable's minimum
        // size first; without bounds the icon has zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }
}
