/*
 * The first test covers the forgot-password path from the login screen. An unregistered number is
 * refused with a toast. A registered one opens ForgetPasswordActivity, which loads the
 * discussion-group text, opens a link on click, and allows one reset per day. The second test
 * stops the backend before a reset and expects the network-failure toast.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.R;

import org.junit.Test;

public class ForgetPasswordActivityTest extends AppTestBase {

    private static String text(ForgetPasswordActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void checksNumberThenShowsGroupAndResetsOncePerDay() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.phone_edit)).setText("13800000009");
        // The number is checked with the server first, so an unregistered number gives a toast and
        // starts no screen.
        login.findViewById(R.id.forget_pwd_bt).performClick();
        waitFor(() -> "该手机号未注册".equals(lastToast()));
        assertNull(nextStarted());

        register("13800000009", "张三", "pw");
        login.findViewById(R.id.forget_pwd_bt).performClick();
        // A one-element array holds the intent because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(ForgetPasswordActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("13800000009", next[0].getStringExtra("Telephone"));

        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, next[0]);
        assertEquals("当前号码:13800000009", text(forget, R.id.curr_tel_tv));
        // The group text comes from the server, so the test waits for it.
        waitFor(() -> text(forget, R.id.qq_group_tv).equals("一键加讨论群:618203457"));
        forget.findViewById(R.id.qq_group_tv).performClick();
        // Only the end of the link's data is compared, so the start of the address does not
        // matter.
        assertTrue(nextStarted().getData().toString().endsWith("k%3Dk8Hq2ZpTn4vWmR7c"));

        // Confirming the reset shows a success toast and then a second dialog titled 系统提示, which
        // assertNotSame tells apart from the confirmation dialog.
        forget.findViewById(R.id.reset_pwd_tv).performClick();
        AlertDialog confirm = lastDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "重置成功，请在短信中查看新密码并登录！".equals(lastToast()));
        assertNotSame(confirm, lastDialog());
        assertEquals("系统提示", shadowOf(lastDialog()).getTitle().toString());

        // A second reset for the same number on the same day is refused with its own toast.
        forget.findViewById(R.id.reset_pwd_tv).performClick();
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "今天已重置过密码，请明天再试".equals(lastToast()));
    }

    @Test
    public void offlineResetSaysItFailed() throws Exception {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, new Intent().putExtra("Telephone", "13800000009"));
        // The wait lets the group request finish before offline(), so the failure toast can come
        // only from the reset call.
        waitFor(() -> text(forget, R.id.qq_group_tv).startsWith("一键加讨论群:"));
        offline();
        forget.findViewById(R.id.reset_pwd_tv).performClick();
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "数据获取失败，请检查网络连接。".equals(lastToast()));
    }
}
