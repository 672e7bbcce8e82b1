/*
 * Checks another user's forecast page. Two forecasts for today, one on a stock that closed up and
 * one on a stock that closed down, give a 50% rate beside an income set on the server. The follow
 * button changes its text at once, and the server's CheckFocus is polled until it agrees. Tapping
 * a row opens the forecast editor with that forecast's ID, and a failed load-more leaves the page
 * counter where it was.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.example.refreshview.CustomRefreshView;

import java.time.LocalDate;

import okhttp3.RequestBody;

import org.junit.Test;

public class UserPredictionListActivityTest extends AppTestBase {

    /**
     * The screen takes the user to show from the userID and userName extras, and its title is
     * built from userName.
     */
    private static UserPredictionListActivity open(String id) {
        return start(UserPredictionListActivity.class, new Intent().putExtra("userID", id).putExtra("userName", "李四"));
    }

    @Test
    public void showsRateIncomeAndListAndFollows() throws Exception {
        String me = signIn("13800000001", "张三").getID();
        String other = register("13800000002", "李四", "pw").getID();
        String today = LocalDate.now().toString();
        for (String code : new String[]{"600519", "000001"}) {
            JsonUtil.getRetrofit().ForecastEdit(body("UserID", other, "StockCode", code, "IsUp", "Y", "ForecastDay", today))
                    .toBlocking().first();
        }
        server.setClose("600519", today, true);
        // Both forecasts say up; 600519 closes up and 000001 closes down, so one of two is right,
        // giving 50%.
        server.setClose("000001", today, false);
        server.addIncome(other, "12.50");
        UserPredictionListActivity a = open(other);
        TextView rate = a.findViewById(R.id.rate_num_tv), income = a.findViewById(R.id.income_num_tv);
        RecyclerView rv = ((CustomRefreshView) a.findViewById(R.id.prediction_rv)).getRecyclerView();
        // Rate, income and list are all awaited together before any assertion.
        waitFor(() -> "50%".equals(rate.getText().toString()) && "12.50".equals(income.getText().toString())
                && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("李四的预测", ((TextView) a.findViewById(R.id.common_title_tv)).getText().toString());
        TextView code = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.prediction_item_code_tv);
        // The row at position 0 is 000001, the forecast posted second.
        assertEquals("000001", code.getText().toString());

        Button bt = a.findViewById(R.id.common_bt);
        assertEquals("添加关注", bt.getText().toString());
        bt.performClick();
        // The text changes on click, before the server has stored the follow, so the server is
        // polled next.
        assertEquals("已关注", bt.getText().toString());
        RequestBody check = body("UserID", me, "FocusMan", other);
        waitFor(() -> JsonUtil.getRetrofit().CheckFocus(check).toBlocking().first().response().body().getData());
        // A new screen reads the follow state from the server, so 已关注 here shows the follow was
        // stored.
        Button again = open(other).findViewById(R.id.common_bt);
        waitFor(() -> "已关注".equals(again.getText().toString()));
        again.performClick();
        assertEquals("添加关注", again.getText().toString());
        waitFor(() -> !JsonUtil.getRetrofit().CheckFocus(check).toBlocking().first().response().body().getData());

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = nextStarted();
        assertEquals(PredictionEditActivity.class.getName(), next.getComponent().getClassName());
        // The first page (Index 1, PageSize 10) is fetched from the server, so the expected ID
        // comes from the same order as the list.
        String id = JsonUtil.getRetrofit().GetForecastList(body("UserID", other, "Index", 1, "PageSize", 10))
                .toBlocking().first().response().body().getData().get(0).getID();
        assertEquals(id, next.getStringExtra("ID"));

        // A page that failed to load is asked again by the next load-more.
        int index = intField(a, "index");
        offline();
        loadMore(a.findViewById(R.id.prediction_rv));
        waitFor(() -> intField(a, "index") == index);
    }
}
