package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.Data.PredictionListData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PredictionEditActivityTest extends AppTestBase {
    private String me;

    private static List<PredictionListData.DataBean> forecasts(String userId) throws Exception {
        return JsonUtil.getRetrofit().GetForecastList(body("UserID", userId, "Index", 1, "PageSize", 10))
                .toBlocking().first().response().body().getData();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void pickType(PredictionEditActivity a, int position) {
        a.findViewById(R.id.typeChoiceTv).performClick();
        ((ListView) a.pop.getContentView()).performItemClick(null, position, position);
        assertFalse(a.pop.isShowing());
    }

    @Before
    public void signInMe() throws Exception {
        me = signIn("13800000001", "张三").getID();
    }

    @Test
    public void newPredictionThroughSearchIsSaved() throws Exception {
        LocalDate d = LocalDate.now().plusDays(1);
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
            d = d.plusDays(1);
        }
        String day = d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
        PredictionEditActivity a = start(PredictionEditActivity.class, null);
        waitFor(() -> day.equals(text(a, R.id.date_tv)));
        assertEquals("新增预测", text(a, R.id.common_title_tv));
        pickType(a, 1);
        assertEquals("跌", text(a, R.id.typeChoiceTv));

        a.findViewById(R.id.stock_code_tv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), asked.intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("茅台");
        RecyclerView rv = search.findViewById(R.id.search_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("600519", result.getStringExtra("StockCode"));
        assertEquals("贵州茅台", result.getStringExtra("StockName"));

        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
        waitFor(() -> day.equals(text(a, R.id.date_tv)));
        assertEquals("600519", text(a, R.id.stock_code_tv));
        ((EditText) a.findViewById(R.id.remark_tv)).setText("看空");
        a.findViewById(R.id.common_bt).performClick();
        waitFor(() -> "保存成功。".equals(lastToast()));
        assertEquals("", text(a, R.id.stock_code_tv));
        assertEquals("", text(a, R.id.date_tv));
        assertEquals("", text(a, R.id.remark_tv));
        List<PredictionListData.DataBean> saved = forecasts(me);
        assertEquals(1, saved.size());
        assertEquals("跌", saved.get(0).getIsUp());
        assertEquals(day, saved.get(0).getForecastDayStr());
    }

    @Test
    public void othersAreReadOnlyAndOwnIsChangedInPlace() throws Exception {
        String other = register("13800000002", "李四", "pw").getID();
        String day = LocalDate.now().plusDays(3).toString();
        for (String[] f : new String[][]{{other, "600519", "Y"}, {me, "000001", "N"}}) {
            JsonUtil.getRetrofit().ForecastEdit(body("UserID", f[0], "StockCode", f[1], "IsUp", f[2], "ForecastDay", day))
                    .toBlocking().first();
        }
        PredictionEditActivity theirs = start(PredictionEditActivity.class, new Intent().putExtra("ID", forecasts(other).get(0).getID()));
        waitFor(() -> "李四的预测".equals(text(theirs, R.id.common_title_tv)));
        assertEquals(View.GONE, theirs.findViewById(R.id.common_bt).getVisibility());

        String id = forecasts(me).get(0).getID();
        PredictionEditActivity mine = start(PredictionEditActivity.class, new Intent().putExtra("ID", id));
        waitFor(() -> "修改预测".equals(text(mine, R.id.common_title_tv)));
        assertEquals("跌", text(mine, R.id.typeChoiceTv));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.common_bt).getVisibility());
        pickType(mine, 0);
        mine.findViewById(R.id.common_bt).performClick();
        waitFor(() -> "保存成功。".equals(lastToast()));
        List<PredictionListData.DataBean> saved = forecasts(me);
        assertEquals(1, saved.size());
        assertEquals(id, saved.get(0).getID());
        assertEquals("涨", saved.get(0).getIsUp());
    }
}
