/*
 * Checks the user edit screen, which loads the signed-in user's account, name, membership end and
 * sign-up date and saves a new name to the server. Deleting the account goes through two dialogs,
 * after which the user is logged out and every open activity finishes.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.R;
import com.evtavel.online.Util.SPUtils;

import org.junit.Test;

public class UserEditActivityTest extends AppTestBase {

    private static String text(UserEditActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsAndRenames() throws Exception {
        RegisterAndLoginData.DataBean user = signIn("13800000001", "张三");
        UserEditActivity edit = start(UserEditActivity.class, null);
        // The fields are filled from a server reply, so the test waits for the account text first
        // and then reads the others directly.
        waitFor(() -> text(edit, R.id.phone_tv).equals("帐号：13800000001"));
        assertEquals("张三", text(edit, R.id.name_edit));
        assertEquals("会员有效期：" + user.getEndTime(), text(edit, R.id.vip_endtime_tv));
        assertEquals("注册日期：" + user.getCreateTimeStr(), text(edit, R.id.create_time_tv));
        ((EditText) edit.findViewById(R.id.name_edit)).setText("李四");
        edit.findViewById(R.id.save_bt).performClick();
        waitFor(() -> "保存成功，请返回！".equals(lastToast()));
        // The rename is checked on the server, not just on screen.
        assertEquals("李四", MyFragmentTest.serverUser(user.getID()).getData().getUserName());
    }

    @Test
    public void deleteLogsOutAndFinishesEveryScreen() throws Exception {
        String id = signIn("13800000001", "张三").getID();
        MainActivity main = start(MainActivity.class, null);
        MyFragmentTest.my(main).findViewById(R.id.name_tv).performClick();
        // Starting the screen with the intent the My tab produced opens it as the app would.
        UserEditActivity edit = start(UserEditActivity.class, nextStarted());
        edit.findViewById(R.id.del_bt).performClick();
        AlertDialog confirm = lastDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A different dialog follows the confirmation, and by then the server already reports the
        // user as missing.
        waitFor(() -> lastDialog() != confirm);
        assertEquals("用户不存在", MyFragmentTest.serverUser(id).getErrorMessage());
        // Pressing OK on the second dialog logs out: the stored userID is emptied, the login
        // screen is started, and every activity in MyApplication.activityList is finished and
        // removed.
        lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "注销成功".equals(lastToast()));
        assertEquals("", SPUtils.get(edit, "userID", ""));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(edit.isFinishing());
        assertTrue(MyApplication.activityList.isEmpty());
    }
}
