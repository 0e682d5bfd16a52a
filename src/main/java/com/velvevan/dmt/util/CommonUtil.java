package com.velvevan.dmt.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
        return Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    /**
     * 设置文字上方的图标
     */
    public static void setTextViewIcon(Context context, TextView textView, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }
}
