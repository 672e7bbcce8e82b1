/*
 * Checks the daily ranking. Eleven users forecast on two stocks whose closes today are set up, and
 * the first page shows ten rows with the best user on top. Scrolling to the end loads the eleventh
 * user, and tapping a row opens that user's forecast list.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.example.refreshview.CustomRefreshView;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.junit.Test;

public class UserListActivityTest extends AppTestBase {

    private static void forecast(String userId, String code, String isUp) throws Exception {
        JsonUtil.getRetrofit().ForecastEdit(body("UserID", userId, "StockCode", code, "IsUp", isUp,
                "ForecastDay", LocalDate.now().toString())).toBlocking().first();
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows not laid out, so callers wait until the
     * row is on screen.
     */
    private static String row(RecyclerView rv, int pos, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void ranksPagesAndOpensAUser() throws Exception {
        String today = LocalDate.now().toString();
        // Both stocks close up today, so each "Y" forecast is right and the one "N" forecast is
        // wrong.
        server.setClose("600519", today, true);
        server.setClose("000001", today, true);
        String last = null;
        for (int i = 0; i <= 10; i++) {
            String id = register("1390000000" + i, "用户" + i, "pw").getID();
            // Users 0 to 9 forecast up and user 10 forecasts down. User 0 also forecasts a second
            // stock, so it has 2 right out of 2, shown as 100% at the top; user 10 has 0 right out
            // of 1, shown as 0%.
            forecast(id, "600519", i == 10 ? "N" : "Y");
            if (i == 0) {
                forecast(id, "000001", "Y");
            }
            last = id;
        }
        UserListActivity list = start(UserListActivity.class, new Intent().putExtra("dayType", "1").putExtra("title", "日榜"));
        RecyclerView rv = ((CustomRefreshView) list.findViewById(R.id.user_list_rv)).getRecyclerView();
        // Eleven users exist, but the first page holds only ten.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        assertEquals("用户0", row(rv, 0, R.id.report_user_name_tv));
        assertEquals("2", row(rv, 0, R.id.report_count_tv));
        assertEquals("100%", row(rv, 0, R.id.report_rate_tv));

        // Reaching the last row with nothing left to scroll makes CustomRefreshView ask for more,
        // which adds the eleventh row.
        rv.scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        rv.scrollToPosition(10);
        waitFor(() -> rv.findViewHolderForAdapterPosition(10) != null);
        assertEquals("用户10", row(rv, 10, R.id.report_user_name_tv));
        assertEquals("0%", row(rv, 10, R.id.report_rate_tv));
        Field index = UserListActivity.class.getDeclaredField("index");
        index.setAccessible(true);
        // After the second page has loaded, the private page counter is 2.
        assertEquals(2, index.get(list));

        rv.findViewHolderForAdapterPosition(10).itemView.performClick();
        Intent next = nextStarted();
        assertEquals(UserPredictionListActivity.class.getName(), next.getComponent().getClassName());
        // last holds user 10's ID from the final loop pass.
        assertEquals(last, next.getStringExtra("userID"));
        assertEquals("用户10", next.getStringExtra("userName"));
    }
}
