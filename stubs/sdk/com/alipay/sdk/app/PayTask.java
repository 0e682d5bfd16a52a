// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), written for this project: billing is
// never real here. payV2 answers "6001" (user cancelled, unpaid) unless a test switched it to paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paid;

    /** FOR TESTS ONLY: a test's own call makes payV2 answer paid ("9000"); app code never calls it. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Returns at once with no payment screen and ignores showPayLoading; Alipay's payV2 blocks
        // until the user leaves its payment page.
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }
}
