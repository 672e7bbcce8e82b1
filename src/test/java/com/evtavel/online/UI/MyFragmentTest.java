/*
 * Exercises MyFragment, the fourth tab of MainActivity, for a signed-in user. It covers the name
 * line and notice dot, logout, account cancellation, the push toggle, offline failures, and
 * replies that arrive after the activity is gone. Server state is read directly through the
 * Retrofit API with serverUser, and screen state through the static view helpers.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.SPUtils;

import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyFragmentTest extends AppTestBase {
    private RegisterAndLoginData.DataBean user;
    private MainActivity main;
    private View my;

    /** MainActivity's tab 3, once GetUserInfo has filled it. */
    static View my(MainActivity main) throws Exception {
        // Clicking my_bt selects the tab; the fragment is then found by type among the attached
        // fragments.
        main.findViewById(R.id.my_bt).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                View v = f.getView();
                // The name line gains its nickname prefix only once user info has loaded, so this
                // waits for the first reply.
                waitFor(() -> text(v, R.id.name_tv).startsWith("昵称："));
                // initValue and onResume each ask GetUserInfo; let the later reply land too.
                long settled = System.currentTimeMillis() + 500;
                waitFor(() -> System.currentTimeMillis() > settled);
                return v;
            }
        }
        // Reached only when no attached fragment is a MyFragment.
        throw new AssertionError("no MyFragment");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The resource of msg_tv's right drawable: R.mipmap.red (new notices) or R.mipmap.arrows_right. */
    static int dot(View my) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; a missing one yields 0,
        // which matches neither resource.
        Drawable d = ((TextView) my.findViewById(R.id.msg_tv)).getCompoundDrawables()[2];
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    static RegisterAndLoginData serverUser(String id) throws Exception {
        RequestBody b = body("UserID", id);
        // Blocks on the first emission of GetUserInfo to read what the server holds, bypassing the
        // screen.
        return JsonUtil.getRetrofit().GetUserInfo(b).toBlocking().first().response().body();
    }

    @Before
    public void open() throws Exception {
        user = signIn("13800000001", "张三");
        main = start(MainActivity.class, null);
        my = my(main);
    }

    @Test
    public void showsUserAndNoticeDotOnRefresh() throws Exception {
        assertEquals("昵称：张三", text(my, R.id.name_tv));
        assertEquals(R.mipmap.arrows_right, dot(my));
        server.addNotice(user.getID(), "通知", "内容");
        my.findViewById(R.id.again_imgBt).performClick();
        waitFor(() -> "已刷新！".equals(lastToast()));
        // After the refresh toast, the dot turns red once the newly added notice is seen.
        waitFor(() -> dot(my) == R.mipmap.red);
    }

    @Test
    public void logoutClearsUserAndOpensLogin() throws Exception {
        my.findViewById(R.id.login_bt).performClick();
        // Logout takes effect synchronously: the cleared userID and the reset name line hold right
        // after the click.
        assertEquals("", SPUtils.get(main, "userID", ""));
        assertEquals("请登录", text(my, R.id.name_tv));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelAccountDeletesOnServerAndLogsOut() throws Exception {
        my.findViewById(R.id.cancel_tv).performClick();
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cancelling finishes the activity only after the server replies, so the test waits on
        // isFinishing and then confirms the server no longer knows the user.
        waitFor(main::isFinishing);
        assertEquals("", SPUtils.get(main, "userID", ""));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("用户不存在", serverUser(user.getID()).getErrorMessage());
    }

    @Test
    public void pushToggleSendsUserEdit() throws Exception {
        View toggle = my.findViewById(R.id.close_msg_btn);
        toggle.performClick();
        // Each toggle click sends a user edit; the server is polled until IsAllowMsg flips, to N
        // after the first click and back to Y after the second.
        waitFor(() -> "N".equals(serverUser(user.getID()).getData().getIsAllowMsg()));
        assertEquals("关闭地理位置和推送", text(my, R.id.close_msg_tv));
        toggle.performClick();
        waitFor(() -> "Y".equals(serverUser(user.getID()).getData().getIsAllowMsg()));
    }

    @Test
    public void offlineCancelAndToggleSayTheyFailed() throws Exception {
        offline();
        my.findViewById(R.id.cancel_tv).performClick();
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "注销失败，请检查网络连接。".equals(lastToast()));
        // A failed cancellation must leave the activity running.
        assertFalse(main.isFinishing());
        my.findViewById(R.id.close_msg_btn).performClick();
        waitFor(() -> "保存失败，请检查网络连接。".equals(lastToast()));
    }

    @Test
    public void repliesAfterLeavingAreDropped() throws Exception {
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        // The refresh's GetUserInfo reply comes after the screen is gone.
        my(left.get()).findViewById(R.id.again_imgBt).performClick();
        // The test passes as long as the late reply, landing during the one-second wait after
        // destroy, causes no exception.
        left.pause().stop().destroy();
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
    }
}
