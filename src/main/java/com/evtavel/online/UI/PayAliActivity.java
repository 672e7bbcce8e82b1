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
                try {
                    int months = addAndSubView.getNum();
                    JSONObject json = new JSONObject();
                    json.put("UserID", SPUtils.get(getApplicationContext(), "userID", "").toString());
                    json.put("Month", Integer.toString(months));
                    // In hundredths of a yuan, like the WeChat order.
                    json.put("TotalFee", Integer.toString(months * monthFee * 100));
                    json.put("PayType", "ALI");
                    JSONObject outputJson = new JsonUtil().getPostJson(URLS.CreatePayOrder(), json);
                    if (outputJson.getInt("Status") == 200) {
                        String orderInfo = outputJson.getJSONObject("Data").getString("OrderInfo");
                        // The stand-in of Alipay's SDK always answers unpaid: billing is not rebuilt.
                        new PayTask(PayAliActivity.this).payV2(orderInfo, true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ToastUtil.showOk(getApplicationContext(), "支付未完成");
            }
        }).start();
    }
}
