package com.evtavel.online.UI;

import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evtavel.online.Constans.URLS;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * PayWxActivity's screen (fee, month counter, end date) paying through Alipay instead of WeChat.
 */
public class PayAliActivity extends PayWxActivity {

    @Override
    void initValue() {
        super.initValue();
        ((TextView) findViewById(R.id.common_title_tv)).setText("支付宝充值");
    }

    /**
     * Asks the server for an Alipay order and hands it to Alipay. Runs on its own thread, since
     * both the request and payV2 block.
     */
    @Override
    public void pay(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = "支付未完成";
                try {
                    int months = addAndSubView.getNum();
                    JSONObject json = new JSONObject();
                    json.put("UserID", SPUtils.get(getApplicationContext(), "userID", "").toString());
                    json.put("Month", Integer.toString(months));
                    // In hundredths of a yuan, like the WeChat order.
                    json.put("TotalFee", Integer.toString(months * monthFee * 100));
                    json.put("PayType", "ALI");
                    JSONObject outputJson = new JsonUtil().getPostJson(URLS.CreatePayOrder(), json);
                    if (outputJson.getInt("Status") != 200) {
                        message = "下单失败：" + outputJson.optString("ErrorMessage");
                    } else {
                        String orderInfo = outputJson.getJSONObject("Data").getString("OrderInfo");
                        // resultStatus "9000" means paid; any other status leaves it unpaid.
                        Map<String, String> result = new PayTask(PayAliActivity.this).payV2(orderInfo, true);
                        if ("9000".equals(result.get("resultStatus"))) {
                            message = "支付成功";
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ToastUtil.showOk(getApplicationContext(), message);
            }
        }).start();
    }
}
