/*
 * Stand-in for Alipay's Android SDK (com.alipay.sdk.app.PayTask), which is not served by any
 * package registry. Billing is not rebuilt here: payV2 never pays and always answers as if the
 * user had cancelled (resultStatus "6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        return result;
    }
}
