/*
 * Each test opens a screen, clicks its links through opens, and checks the CommonWeb intent and
 * the page it loads. Per-user pages have the user id appended as a path segment. The shop portal
 * also needs its shop id loaded first, because the merchant-order address contains it.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.Constans.URLS;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;

import java.lang.reflect.Field;

import org.junit.Test;

public class CommonWebTest extends AppTestBase {

    /** Clicks the view, checks the CommonWeb intent it starts, then opens it and checks what it shows. */
    private static void opens(View v, String title, String url) {
        v.performClick();
        Intent i = nextStarted();
        assertEquals(CommonWeb.class.getName(), i.getComponent().getClassName());
        assertEquals(title, i.getStringExtra("title"));
        assertEquals(url, i.getStringExtra("url"));
        CommonWeb web = start(CommonWeb.class, i);
        assertEquals(title, ((TextView) web.findViewById(R.id.common_title_tv)).getText().toString());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.common_web_view)).getLastLoadedUrl());
    }

    @Test
    public void fromLogin() {
        LoginActivity login = start(LoginActivity.class, null);
        // Login needs no signed-in user, so this test calls no signIn.
        opens(login.findViewById(R.id.user_contract_bt), "用户协议", URLS.Help());
        opens(login.findViewById(R.id.user_privacy_bt), "隐私政策声明", URLS.PrivacyPolicy());
    }

    @Test
    public void fromMyFragment() throws Exception {
        String id = signIn("13800000001", "张三").getID();
        View my = MyFragmentTest.my(start(MainActivity.class, null));
        opens(my.findViewById(R.id.product_description_tv), "帮助文档", URLS.Help());
        opens(my.findViewById(R.id.about_tv), "关于我们", URLS.AboutUs());
        opens(my.findViewById(R.id.yinsi_tv), "隐私政策声明", URLS.PrivacyPolicy());
        // The user id from signIn is appended after "/" for the address and order pages; the help,
        // about and privacy pages take no id.
        opens(my.findViewById(R.id.address_tv), "收货地址", URLS.AddressList() + "/" + id);
        opens(my.findViewById(R.id.order_tv), "我的订单", URLS.UserOrderList() + "/" + id);
    }

    @Test
    public void fromShopPortal() throws Exception {
        String id = signIn("13800000001", "张三").getID();
        // The end date is set before CreateShop, so the shop is created for a user whose end date
        // lies in the future.
        server.setEndTime(id, "2099-01-01");
        JsonUtil.getRetrofit().CreateShop(body("UserID", id)).toBlocking().first();
        // The shop id is read back through GetShop, because CreateShop returns only a BoolData.
        String shopId = JsonUtil.getRetrofit().GetShop(body("UserID", id)).toBlocking().first().response().body().getData().getID();
        ShopPortalActivity portal = start(ShopPortalActivity.class, null);
        Field shopID = ShopPortalActivity.class.getDeclaredField("shopID");
        shopID.setAccessible(true);
        // The portal loads its shop asynchronously into the private shopID field. Clicking before
        // it matches would build the order address with a different id.
        waitFor(() -> shopId.equals(shopID.get(portal)));
        opens(portal.findViewById(R.id.goods_tv), "产品上架", URLS.GoodsList() + "/" + id);
        // This is the only address here that carries two ids: the shop id as a path segment and
        // the user id as the userid query parameter.
        opens(portal.findViewById(R.id.order_tv), "商家订单", URLS.ShopOrderList() + "/" + shopId + "?userid=" + id);
        opens(portal.findViewById(R.id.money_tv), "申请提现", URLS.RollOutList() + "/" + id);
        opens(portal.findViewById(R.id.product_description_tv), "商家帮助文档", URLS.Help());
    }
}
