/*
 * Checks that the home tab's three ranking rows and its add button each start the right screen. It
 * clicks them on a signed-in MainActivity and reads back each started intent in click order.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.R;

import org.junit.Test;

public class HomeFragmentTest extends AppTestBase {

    @Test
    public void rankingRowsAndAddButtonOpenTheirScreens() throws Exception {
        signIn("13800000001", "张三");
        MainActivity main = start(MainActivity.class, null);
        // rows and want are parallel arrays: row i must open UserListActivity with dayType
        // want[i][0] and title want[i][1], so week_tv gives dayType 7.
        int[] rows = {R.id.day_tv, R.id.week_tv, R.id.month_tv};
        String[][] want = {{"1", "日榜"}, {"7", "周榜"}, {"30", "月榜"}};
        for (int i = 0; i < 3; i++) {
            main.findViewById(rows[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(want[i][0], intent.getStringExtra("dayType"));
            assertEquals(want[i][1], intent.getStringExtra("title"));
        }
        main.findViewById(R.id.add_prediction_bt).performClick();
        Intent intent = nextStarted();
        assertEquals(PredictionEditActivity.class.getName(), intent.getComponent().getClassName());
        // Without an ID extra the editor opens as a new prediction rather than an edit of a saved
        // one.
        assertFalse(intent.hasExtra("ID"));
    }
}
