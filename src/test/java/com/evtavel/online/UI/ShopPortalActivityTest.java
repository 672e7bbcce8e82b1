/*
 * Drives the shop portal screen against the test server with one signed-in user. Without
 * membership, each entry ends on the pay screen, and some entries show a terms dialog first. With
 * a membership set on the server by member(), the user creates a shop, edits it, publishes a
 * message and sees it listed. A shop whose membership has ended asks to renew. portal(shop) starts
 * a fresh portal and waits for the end date and for the private hasShop flag to reach the expected
 * value, so clicks happen only after the shop lookup has settled; agree reads only the newest
 * dialog, so dialog helpers must follow the order the screen shows them.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.Constans.URLS;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.SPUtils;
import com.example.refreshview.CustomRefreshView;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShopPortalActivityTest extends AppTestBase {
    private RegisterAndLoginData.DataBean user;

    @Before
    public void user() throws Exception {
        user = signIn("13800000001", "张三");
    }

    /**
     * Waits until an activity start is pending, then checks its class against cls.
     */
    private static void next(Class<?> cls) throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(cls.getName(), nextStarted().getComponent().getClassName());
    }

    private static ShopPortalActivity portal(boolean shop) throws Exception {
        ShopPortalActivity a = start(ShopPortalActivity.class, null);
        // The label before the date is six characters long, as the first test's assertion shows,
        // so a length above six means the end date has been filled in.
        waitFor(() -> ((TextView) a.findViewById(R.id.vip_endtime_tv)).getText().length() > 6);
        // hasShop is private, so it is read by reflection and polled until it equals shop.
        Field f = ShopPortalActivity.class.getDeclaredField("hasShop");
        f.setAccessible(true);
        waitFor(() -> f.getBoolean(a) == shop);
        return a;
    }

    private static void agree(String message) throws Exception {
        // Checks the newest dialog's message, then presses its positive button.
        AlertDialog d = lastDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    private static void terms() throws Exception {
        agree("开设商品做生意需遵守中国法律，不涉及封建迷信，不涉及黄赌毒，是否同意？");
    }

    private static void payPrompt() throws Exception {
        agree("您的会员已到期，请及时充值！");
        next(PayPortalActivity.class);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets membership on the server directly instead of through a payment, ending one month from
     * today in LocalDate's yyyy-MM-dd form.
     */
    private void member() {
        server.setEndTime(user.getID(), LocalDate.now().plusMonths(1).toString());
    }

    @Test
    public void withoutMembershipShowsPayPrompt() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.my_bt).performClick();
        waitFor(() -> main.findViewById(R.id.user_shop_tv) != null);
        main.findViewById(R.id.user_shop_tv).performClick();
        next(ShopPortalActivity.class);
        ShopPortalActivity a = portal(false);
        assertEquals("会员有效期：" + user.getEndTime(), text(a, R.id.vip_endtime_tv));
        a.findViewById(R.id.user_shop_tv).performClick();
        // Without a shop, the shop entry first asks the user to accept the terms, and only then
        // finds that membership is missing.
        terms();
        payPrompt();
        // The message entry skips the terms dialog and goes straight to the pay prompt.
        a.findViewById(R.id.shopmsg_tv).performClick();
        payPrompt();
        // Without a shop, the order entry leads to the shop entry's prompt, not to a page of none.
        a.findViewById(R.id.order_tv).performClick();
        terms();
        payPrompt();
    }

    @Test
    public void memberOpensEditsShopAndPublishes() throws Exception {
        member();
        ShopPortalActivity a = portal(false);
        // Loading the portal with a current membership stores "Y" under IsVip through SPUtils.
        assertEquals("Y", SPUtils.get(RuntimeEnvironment.getApplication(), "IsVip", ""));
        a.findViewById(R.id.user_shop_tv).performClick();
        terms();
        next(ShopEditActivity.class);
        // The order link of the shop just created names it.
        String shopId = JsonUtil.getRetrofit().GetShop(body("UserID", user.getID())).toBlocking().first().response().body().getData().getID();
        Field shopID = ShopPortalActivity.class.getDeclaredField("shopID");
        shopID.setAccessible(true);
        // a is reassigned later, so the lambda captures this effectively final copy.
        ShopPortalActivity created = a;
        // The order entry builds its link from shopID, so shopID must be set before the click.
        waitFor(() -> shopID.get(created) != null);
        a.findViewById(R.id.order_tv).performClick();
        assertEquals(URLS.ShopOrderList() + "/" + shopId + "?userid=" + user.getID(), nextStarted().getStringExtra("url"));

        // A new shop's name is the user's name with a suffix, and its phone is the account number;
        // the wait covers the server reply that fills them in.
        ShopEditActivity edit = start(ShopEditActivity.class, null);
        waitFor(() -> text(edit, R.id.shop_name_edit).equals("张三的店铺"));
        assertEquals("13800000001", text(edit, R.id.telephone_edit));
        ((EditText) edit.findViewById(R.id.shop_name_edit)).setText("好店");
        ((EditText) edit.findViewById(R.id.city_edit)).setText("上海");
        edit.findViewById(R.id.common_bt).performClick();
        waitFor(() -> "保存成功。".equals(lastToast()));
        // A fresh edit screen loads from the server, so this proves the save was stored and not
        // only typed.
        ShopEditActivity again = start(ShopEditActivity.class, null);
        waitFor(() -> text(again, R.id.shop_name_edit).equals("好店"));
        assertEquals("上海", text(again, R.id.city_edit));

        // With a shop and a current membership, the shop and message entries open their screens
        // without any dialog.
        a = portal(true);
        a.findViewById(R.id.user_shop_tv).performClick();
        next(ShopEditActivity.class);
        a.findViewById(R.id.shopmsg_tv).performClick();
        next(ShopMessageListActivity.class);

        ShopMessageListActivity list = start(ShopMessageListActivity.class, null);
        CustomRefreshView rv = list.findViewById(R.id.prediction_rv);
        waitFor(() -> rv.getRecyclerView().getAdapter() != null);
        list.findViewById(R.id.common_bt).performClick();
        next(ShopMessageEditActivity.class);
        ShopMessageEditActivity msg = start(ShopMessageEditActivity.class, null);
        ((EditText) msg.findViewById(R.id.title_edit)).setText("新品");
        ((EditText) msg.findViewById(R.id.content_edit)).setText("到货");
        msg.findViewById(R.id.common_bt).performClick();
        waitFor(() -> "发布成功。".equals(lastToast()));
        // Publishing finishes the message editor.
        assertTrue(msg.isFinishing());

        // mListener is SwipeRefreshLayout's private listener, which CustomRefreshView sets;
        // calling it directly acts as a pull gesture, so the list asks the server again and picks
        // up the new message.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(rv.getSwipeRefreshLayout())).onRefresh();
        RecyclerView r = rv.getRecyclerView();
        waitFor(() -> r.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass, the RecyclerView creates no child views and
        // getChildAt(0) would be null; 480 by 800 gives room for the row.
        r.measure(0, 0);
        r.layout(0, 0, 480, 800);
        assertEquals("新品", ((TextView) r.getChildAt(0).findViewById(R.id.shop_msg_title_tv)).getText().toString());

        // A page that failed to load is asked again by the next load-more.
        int index = intField(list, "index");
        offline();
        loadMore(rv);
        waitFor(() -> intField(list, "index") == index);
    }

    @Test
    public void shopWithEndedMembershipAsksToRenew() throws Exception {
        member();
        portal(false).findViewById(R.id.user_shop_tv).performClick();
        terms();
        next(ShopEditActivity.class);
        // An end date of yesterday expires the membership while the shop still exists.
        server.setEndTime(user.getID(), LocalDate.now().minusDays(1).toString());
        // With a shop, the expired membership leads straight to the pay prompt, without the terms
        // dialog.
        portal(true).findViewById(R.id.user_shop_tv).performClick();
        payPrompt();
    }
}
