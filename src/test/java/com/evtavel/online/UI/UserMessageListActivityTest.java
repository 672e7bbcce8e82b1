/*
 * Checks the notices flow. A notice added on the server shows a red dot on the My tab, and the
 * messages entry passes the server's notice time to the list screen. The list stores that time and
 * shows the notice, and a later refresh of the My tab shows the arrow instead of the dot.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.R;
import com.evtavel.online.Util.SPUtils;
import com.example.refreshview.CustomRefreshView;

import org.junit.Test;

public class UserMessageListActivityTest extends AppTestBase {

    @Test
    public void storesNoticeTimeListsNoticesAndClearsDot() throws Exception {
        String id = signIn("13800000001", "张三").getID();
        server.addNotice(id, "停牌通知", "明日停牌");
        View my = MyFragmentTest.my(start(MainActivity.class, null));
        waitFor(() -> MyFragmentTest.dot(my) == R.mipmap.red);
        my.findViewById(R.id.msg_tv).performClick();
        Intent next = nextStarted();
        String time = next.getStringExtra("apiNoticeTimeStr");
        assertEquals(MyFragmentTest.serverUser(id).getData().getNoticeTimeStr(), time);

        UserMessageListActivity list = start(UserMessageListActivity.class, next);
        // Opening the list stores the notice time it was given under NoticeTimeStr, before any
        // wait.
        assertEquals(time, SPUtils.get(list, "NoticeTimeStr", ""));
        RecyclerView rv = ((CustomRefreshView) list.findViewById(R.id.prediction_rv)).getRecyclerView();
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 1);
        assertEquals("停牌通知", MyFragmentTest.text(rv.getChildAt(0), R.id.shop_msg_title_tv));

        // After the time has been stored, a refresh of the My tab shows the arrow again.
        my.findViewById(R.id.again_imgBt).performClick();
        waitFor(() -> MyFragmentTest.dot(my) == R.mipmap.arrows_right);
    }
}
