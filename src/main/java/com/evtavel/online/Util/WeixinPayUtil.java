/*
 * Sends the signed-in user, month count, fee, pay type and attach text as a blocking JSON POST. On
 * Status 200 it copies the order fields from Data into a PayReq and passes it to the WeChat SDK.
 * Every failure path ends in a toast, which ToastUtil posts to the main thread, so it works from
 * the worker thread this method blocks.
 */
package com.evtavel.online.Util;

import android.app.Activity;

import com.evtavel.online.Constans.URLS;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Asks the server for a WeChat order and hands it to the WeChat SDK. Called off the main thread,
 * since getPostJson blocks.
 */
public class WeixinPayUtil {

    public static void payWeixin(Activity activity, String months, String attach, String totalFee) {
        try {
            JSONObject json = new JSONObject();
            // A signed-out user gives the default "", which is still sent as UserID.
            json.put("UserID", SPUtils.get(activity, "userID", "").toString());
            json.put("Month", months);
            json.put("TotalFee", totalFee);
            json.put("PayType", "WX");
            json.put("Attach", attach);
            JSONObject outputJson = new JsonUtil().getPostJson(URLS.CreatePayOrder(), json);
            // getInt throws if Status is missing, and the catch below turns that into the generic
            // failure toast.
            if (outputJson.getInt("Status") != 200) {
                ToastUtil.showOk(activity, "下单失败：" + outputJson.optString("ErrorMessage"));
                return;
            }
            JSONObject order = outputJson.getJSONObject("Data");
            String appId = order.getString("AppID");
            IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
            // Checked before registerApp and sendReq, so no request is built when the WeChat app
            // is absent.
            if (!api.isWXAppInstalled()) {
                ToastUtil.showOk(activity, "未安装微信，无法支付");
                return;
            }
            api.registerApp(appId);
            PayReq req = new PayReq();
            req.appId = appId;
            // getString throws JSONException if any order field is missing; the catch then shows
            // the generic failure toast, and no request is sent.
            req.partnerId = order.getString("PartnerID");
            req.prepayId = order.getString("PrepayID");
            req.packageValue = order.getString("Package");
            req.nonceStr = order.getString("NonceStr");
            req.timeStamp = order.getString("TimeStamp");
            req.sign = order.getString("Sign");
            api.sendReq(req);
        } catch (Exception e) {
            MyLog.e("WeixinPayUtil", e.toString());
            ToastUtil.showOk(activity, "支付失败，请稍后再试。");
        }
    }
}
