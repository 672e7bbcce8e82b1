/*
 * Covers MainActivity's entry and navigation. A signed-out start opens LoginActivity, and the
 * bottom radio group and the four-page ViewPager keep each other in step whichever side moves. Two
 * back presses finish the activity, and a recreated activity replaces the old instance in
 * MyApplication.activityList.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void signedOutOpensLoginOnTop() {
        start(MainActivity.class, null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tabsAndPagesStayInStep() throws Exception {
        signIn("13800000001", "张三");
        MainActivity main = start(MainActivity.class, null);
        ViewPager pager = main.findViewById(R.id.main_vp);
        RadioGroup group = main.findViewById(R.id.home_rg);
        assertEquals(4, pager.getAdapter().getCount());

        // Sync is checked three ways: a tab click moves the pager (my_bt to page 3), a pager move
        // checks the tab (page 1 to attention_bt), and changePage moves both.
        main.findViewById(R.id.my_bt).performClick();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(R.id.attention_bt, group.getCheckedRadioButtonId());
        main.changePage(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.prediction_bt, group.getCheckedRadioButtonId());
    }

    @Test
    public void twoBackPressesExit() throws Exception {
        signIn("13800000001", "张三");
        MainActivity main = start(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows a toast while the activity keeps running; the
        // second press finishes it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        waitFor(() -> "再按一次退出程序".equals(lastToast()));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRotatedScreenLeavesTheOpenList() throws Exception {
        signIn("13800000001", "张三");
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = rotated.get();
        // recreate destroys the first instance and builds a new one, so the list must drop the old
        // activity and hold only the new one.
        rotated.recreate();
        assertFalse(MyApplication.activityList.contains(old));
        assertTrue(MyApplication.activityList.contains(rotated.get()));
    }
}
