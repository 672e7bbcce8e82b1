/*
 * Drives LoginActivity against an account registered before each test. It covers the privacy
 * dialog shown on open, the agree toggle that must be checked before login goes ahead, a wrong
 * then a right password, and the offline failures of login and of the forgot-password number
 * check. Success is judged by the values written through SPUtils and by the next started intent.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.R;
import com.evtavel.online.Util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestBase {
    private LoginActivity login;
    private RadioButton agree;

    @Before
    public void open() throws Exception {
        // Registering first gives the right-password case an account to match; the phone field is
        // filled here so each test only sets the password.
        register("13800000001", "张三", "pw");
        login = start(LoginActivity.class, null);
        agree = login.findViewById(R.id.login_agree_cbx);
        ((EditText) login.findViewById(R.id.phone_edit)).setText("13800000001");
    }

    /**
     * An unset key reads as the empty-string default, so "no user stored" compares equal to "".
     */
    private static String pref(String key) {
        return SPUtils.get(RuntimeEnvironment.getApplication(), key, "").toString();
    }

    @Test
    public void privacyDialogAndAgreeToggleHoldBackLogin() throws Exception {
        assertTrue(lastDialog().isShowing());
        assertEquals("隐私政策提示", shadowOf(lastDialog()).getTitle().toString());
        ((EditText) login.findViewById(R.id.pwd_edit)).setText("pw");
        login.findViewById(R.id.login_bt).performClick();
        waitFor(() -> "请勾选下面的我同意选项！".equals(lastToast()));
        // The sleep and an immediately true waitFor give any late work from the refused click a
        // chance to run before the test asserts that nothing started and no userID was stored.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(nextStarted());
        assertEquals("", pref("userID"));
        agree.performClick();
        assertTrue(agree.isChecked());
        agree.performClick();
        assertFalse(agree.isChecked());
    }

    @Test
    public void loginRefusedThenStoresUserAndOpensMain() throws Exception {
        agree.performClick();
        EditText pwd = login.findViewById(R.id.pwd_edit);
        pwd.setText("wrong");
        login.findViewById(R.id.login_bt).performClick();
        waitFor(() -> "手机号或密码错误".equals(lastToast()));
        assertNull(nextStarted());
        pwd.setText("pw");
        login.findViewById(R.id.login_bt).performClick();
        // The test waits on the stored userID rather than on a toast; the other stored fields are
        // read only after it appears.
        waitFor(() -> !pref("userID").isEmpty());
        assertEquals("张三", pref("userName"));
        assertEquals("13800000001", pref("telephone"));
        assertEquals("N", pref("IsVip"));
        assertEquals("Y", pref("IsAllowMsg"));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void offlineLoginAndNumberCheckSayTheyFailed() throws Exception {
        agree.performClick();
        offline();
        login.findViewById(R.id.login_bt).performClick();
        waitFor(() -> "登录失败，请检查网络连接。".equals(lastToast()));
        login.findViewById(R.id.forget_pwd_bt).performClick();
        waitFor(() -> "数据获取失败，请检查网络连接。".equals(lastToast()));
        assertNull(nextStarted());
    }
}
