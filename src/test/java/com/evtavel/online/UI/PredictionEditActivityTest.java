/*
 * Covers PredictionEditActivity for a new prediction and for an existing one, checking the screen
 * and the server's GetForecastList. The new path picks a type from the popup, gets a stock from
 * SearchActivity through a result, saves, and sees the form cleared. The existing path opens a
 * prediction by its ID extra: read-only when another user owns it, editable in place when it is
 * the user's own. shown records every text a view receives, so the tests can prove which dates
 * were displayed, not just the last.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class PredictionEditActivityTest extends AppTestBase {
    private String me;

    private static List<PredictionListData.DataBean> forecasts(String userId) throws Exception {
        // Reads the first page, up to 10 predictions, for a user straight from the server,
        // blocking on the reply.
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

    /** Every text that the view is given from now on. */
    private static List<String> shown(TextView view) {
        List<String> texts = new ArrayList<>();
        // Only afterTextChanged records, and the returned list grows live as the view changes.
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    @Before
    public void signInMe() throws Exception {
        me = signIn("13800000001", "张三").getID();
    }

    @Test
    public void newPredictionThroughSearchIsSaved() throws Exception {
        // Picks the first weekday after today, the day the screen should default to; a Friday run
        // gives the next Monday.
        LocalDate d = LocalDate.now().plusDays(1);
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
            d = d.plusDays(1);
        }
        // Month and day are not zero-padded, unlike LocalDate.toString, to match the text date_tv
        // shows.
        String day = d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
        PredictionEditActivity a = start(PredictionEditActivity.class, null);
        waitFor(() -> day.equals(text(a, R.id.date_tv)));
        assertEquals("新增预测", text(a, R.id.common_title_tv));
        pickType(a, 1);
        assertEquals("跌", text(a, R.id.typeChoiceTv));

        a.findViewById(R.id.stock_code_tv).performClick();
        // The recorded request is used both to build the search screen and to hand its result
        // back.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), asked.intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        RecyclerView rv = search.findViewById(R.id.search_rv);
        List<Integer> counts = new ArrayList<>();
        // Records the item count at each full data change, so a stale answer reaching the adapter
        // would show up.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                counts.add(rv.getAdapter().getItemCount());
            }
        });
        // The answer for 平安 (two rows) arrives once the keyword is 茅台: it is dropped.
        EditText keyword = search.findViewById(R.id.search_edit);
        keyword.setText("平安");
        // The pause lets the first search go out before the keyword changes.
        Thread.sleep(300);
        keyword.setText("茅台");
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        // counts would begin with 2 if the earlier answer had been applied.
        assertEquals(List.of(1), counts);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("600519", result.getStringExtra("StockCode"));
        assertEquals("贵州茅台", result.getStringExtra("StockName"));

        // Watching starts before the result is delivered, so a date set in response is caught even
        // though the save clears it later.
        List<String> dates = shown(a.findViewById(R.id.date_tv));
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, result);
        waitFor(() -> dates.contains(day));
        assertEquals("600519", text(a, R.id.stock_code_tv));
        ((EditText) a.findViewById(R.id.remark_tv)).setText("看空");
        a.findViewById(R.id.common_bt).performClick();
        waitFor(() -> "保存成功。".equals(lastToast()));
        // A successful save clears code, date and remark, ready for another entry.
        assertEquals("", text(a, R.id.stock_code_tv));
        assertEquals("", text(a, R.id.date_tv));
        assertEquals("", text(a, R.id.remark_tv));
        // With the code and date gone, save only asks for them.
        a.findViewById(R.id.common_bt).performClick();
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("请输入股票代码", lastToast());
        // The refused second save added nothing: the server still holds one prediction, of type 跌
        // on the chosen day.
        List<PredictionListData.DataBean> saved = forecasts(me);
        assertEquals(1, saved.size());
        assertEquals("跌", saved.get(0).getIsUp());
        assertEquals(day, saved.get(0).getForecastDayStr());
    }

    @Test
    public void othersAreReadOnlyAndOwnIsChangedInPlace() throws Exception {
        // A second user owns a prediction so the screen can be tested on someone else's entry.
        String other = register("13800000002", "李四", "pw").getID();
        // Later than the default date, which is at most three days on.
        String day = LocalDate.now().plusDays(5).toString();
        for (String[] f : new String[][]{{other, "600519", "Y"}, {me, "000001", "N"}}) {
            // Saves one prediction per user directly through ForecastEdit, both on the same day:
            // the other user's is Y for 600519, the user's own is N for 000001.
            JsonUtil.getRetrofit().ForecastEdit(body("UserID", f[0], "StockCode", f[1], "IsUp", f[2], "ForecastDay", day))
                    .toBlocking().first();
        }
        PredictionEditActivity theirs = start(PredictionEditActivity.class, new Intent().putExtra("ID", forecasts(other).get(0).getID()));
        waitFor(() -> "李四的预测".equals(text(theirs, R.id.common_title_tv)));
        // The title names the owner and the save button is hidden, so another user's prediction
        // cannot be saved.
        assertEquals(View.GONE, theirs.findViewById(R.id.common_bt).getVisibility());

        String id = forecasts(me).get(0).getID();
        String savedDay = forecasts(me).get(0).getForecastDayStr();
        // Only create runs here, so shown can attach to date_tv before start and resume load the
        // prediction.
        ActivityController<PredictionEditActivity> opened = Robolectric.buildActivity(PredictionEditActivity.class, new Intent().putExtra("ID", id)).create();
        PredictionEditActivity mine = opened.get();
        List<String> dates = shown(mine.findViewById(R.id.date_tv));
        opened.start().postCreate(null).resume().visible();
        waitFor(() -> "修改预测".equals(text(mine, R.id.common_title_tv)));
        // The stored N shows as 跌; picking row 0 then switches it to 涨.
        assertEquals("跌", text(mine, R.id.typeChoiceTv));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.common_bt).getVisibility());
        pickType(mine, 0);
        mine.findViewById(R.id.common_bt).performClick();
        waitFor(() -> "保存成功。".equals(lastToast()));
        List<PredictionListData.DataBean> saved = forecasts(me);
        assertEquals(1, saved.size());
        // An in-place save keeps the same ID and a count of one rather than adding a record.
        assertEquals(id, saved.get(0).getID());
        assertEquals("涨", saved.get(0).getIsUp());
        // The saved day, never the default one, is shown and saved again (then cleared).
        assertEquals(List.of(savedDay, ""), dates);
        assertEquals(savedDay, saved.get(0).getForecastDayStr());

        // The next entry is a new prediction: the saved one stays.
        ((EditText) mine.findViewById(R.id.stock_code_tv)).setText("600519");
        mine.findViewById(R.id.date_tv).performClick();
        // Confirming the date dialog fills date_tv, which the save needs besides the code.
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !text(mine, R.id.date_tv).isEmpty());
        mine.findViewById(R.id.common_bt).performClick();
        waitFor(() -> forecasts(me).size() == 2);
    }
}
