/*
 * Drives RegisterActivity through submit, which fills all four fields, presses register and waits
 * for the expected toast. One test proves the local checks fire in order and stop before anything
 * is stored or started. The other registers, stores the user through SPUtils, opens MainActivity,
 * and is then refused the same phone number.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.R;
import com.evtavel.online.Util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegisterActivityTest extends AppTestBase {

    private static void submit(RegisterActivity reg, String phone, String name, String pwd, String rePwd, String toast) throws Exception {
        ((EditText) reg.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) reg.findViewById(R.id.name_edit)).setText(name);
        ((EditText) reg.findViewById(R.id.pwd_edit)).setText(pwd);
        ((EditText) reg.findViewById(R.id.re_pwd_edit)).setText(rePwd);
        reg.findViewById(R.id.reg_bt).performClick();
        waitFor(() -> toast.equals(lastToast()));
    }

    @Test
    public void localChecksInOrder() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class, null);
        // Each case fixes only the first failing field, so the toasts show the check order: phone,
        // then nickname, then matching passwords.
        submit(reg, "", "", "a", "b", "登录帐号不能为空！");
        submit(reg, "13800000001", "", "a", "b", "昵称不能为空！");
        submit(reg, "13800000001", "张三", "a", "b", "两次输入密码不一样！");
        assertNull(nextStarted());
        assertEquals("", SPUtils.get(RuntimeEnvironment.getApplication(), "userID", ""));
    }

    @Test
    public void registersThenRefusesTakenNumber() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class, null);
        submit(reg, "13800000001", "张三", "pw", "pw", "农友注册成功！");
        assertEquals("张三", SPUtils.get(reg, "userName", ""));
        assertEquals("13800000001", SPUtils.get(reg, "telephone", ""));
        assertFalse(SPUtils.get(reg, "userID", "").toString().isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The same screen is reused; a second account with a taken number must start nothing.
        submit(reg, "13800000001", "李四", "pw", "pw", "该手机号已注册");
        assertNull(nextStarted());
    }
}
