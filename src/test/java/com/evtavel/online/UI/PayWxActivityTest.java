/*
 * Tests the paid-membership screens. PayPortalActivity routes to the Wx and Ali screens.
 * PayWxActivity and its subclass PayAliActivity show the user, a price and an end date that follow
 * an AddAndSubView month counter. Payment never completes here, and the server's IsVIP stays N.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.Control.AddAndSubView;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.SPUtils;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PayWxActivityTest extends AppTestBase {
    private RegisterAndLoginData.DataBean user;

    @Before
    public void user() throws Exception {
        user = signIn("13800000001", "张三");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String months(int n) {
        // LocalDate.toString gives yyyy-MM-dd, the form txt_endtime is compared in.
        return LocalDate.now().plusMonths(n).toString();
    }

    private static PayWxActivity open(Class<? extends PayWxActivity> cls) throws Exception {
        PayWxActivity a = start(cls, null);
        // Ready means the default count of 3 is shown: price 30 and an end date three months on.
        // At 10 per month, one plus click gives 40 and four months.
        waitFor(() -> text(a, R.id.product_price).equals("30元") && text(a, R.id.txt_endtime).equals(months(3)));
        return a;
    }

    private static void click(PayWxActivity a, int button) {
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.lay_addnumber)).getChildAt(0)).getChildAt(button).performClick();
    }

    private static void pay(Activity a) {
        // Presses the last child of the layout root, which these tests use as the pay button.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(root.getChildCount() - 1).performClick();
    }

    @Test
    public void payShowsPriceEndDateAndStaysUnpaid() throws Exception {
        PayPortalActivity portal = start(PayPortalActivity.class, null);
        portal.findViewById(R.id.pay_wx_iv).performClick();
        assertEquals(PayWxActivity.class.getName(), nextStarted().getComponent().getClassName());
        portal.findViewById(R.id.pay_ali_iv).performClick();
        assertEquals(PayAliActivity.class.getName(), nextStarted().getComponent().getClassName());

        PayWxActivity wx = open(PayWxActivity.class);
        assertEquals("张三", text(wx, R.id.txt_username));
        assertEquals(user.getEndTime(), text(wx, R.id.txt_curr_endtime));
        click(wx, 2);
        waitFor(() -> text(wx, R.id.txt_endtime).equals(months(4)));
        assertEquals("40元", text(wx, R.id.product_price));
        pay(wx);
        waitFor(() -> "未安装微信，无法支付".equals(lastToast()));

        PayWxActivity ali = open(PayAliActivity.class);
        assertEquals("支付宝充值", text(ali, R.id.common_title_tv));
        pay(ali);
        waitFor(() -> "支付未完成".equals(lastToast()));
        // A userID the server does not know makes the order request fail, and the toast carries
        // the server's message.
        SPUtils.put(RuntimeEnvironment.getApplication(), "userID", "nobody");
        pay(ali);
        waitFor(() -> "下单失败：用户不存在".equals(lastToast()));

        assertEquals("N", JsonUtil.getRetrofit().GetUserInfo(body("UserID", user.getID())).toBlocking().first().response().body().getData().getIsVIP());
    }

    @Test
    public void counterStopsAtOne() throws Exception {
        PayWxActivity wx = open(PayWxActivity.class);
        for (int i = 0; i < 3; i++) {
            // Three minus clicks from the default of 3 would reach 0, but the counter holds at 1,
            // priced 10.
            click(wx, 0);
        }
        AddAndSubView counter = (AddAndSubView) ((ViewGroup) wx.findViewById(R.id.lay_addnumber)).getChildAt(0);
        assertEquals(1, counter.getNum());
        assertEquals("1", ((TextView) counter.getChildAt(1)).getText().toString());
        assertEquals("10元", text(wx, R.id.product_price));
    }

    @Test
    public void priceFollowsACountChangedBeforeTheUserArrives() throws Exception {
        // Only create runs, so the count changes before the user data arrives; once the name
        // shows, the price must reflect the count of 4.
        PayWxActivity wx = Robolectric.buildActivity(PayWxActivity.class).create().get();
        click(wx, 2);
        waitFor(() -> text(wx, R.id.txt_username).equals("张三"));
        assertEquals("40元", text(wx, R.id.product_price));
    }
}
