package com.evtavel.online.Constans;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.R;

/**
 * Addresses of the backend's web pages and of the calls that go through JsonUtil.getPostJson. All
 * are built on the base_url setting that JsonUtil's Retrofit uses too.
 */
public class URLS {

    public static String Base() {
        return MyApplication.getContext().getString(R.string.base_url);
    }

    public static String Help() {
        return Base() + "Page/Help";
    }

    public static String PrivacyPolicy() {
        return Base() + "Page/PrivacyPolicy";
    }

    public static String AboutUs() {
        return Base() + "Page/AboutUs";
    }

    public static String AddressList() {
        return Base() + "Page/AddressList";
    }

    public static String UserOrderList() {
        return Base() + "Page/UserOrderList";
    }

    public static String GoodsList() {
        return Base() + "Page/GoodsList";
    }

    public static String ShopOrderList() {
        return Base() + "Page/ShopOrderList";
    }

    public static String RollOutList() {
        return Base() + "Page/RollOutList";
    }

    public static String GetEndTime() {
        return Base() + "Api/GetEndTime";
    }

    public static String CreatePayOrder() {
        return Base() + "Api/CreatePayOrder";
    }
}
