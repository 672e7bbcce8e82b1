/*
 * Tests the prediction tab's list of shop messages: paging by 10, keyword search, pull-to-refresh,
 * the sort popup and the city filter popup. shop seeds the server with a user whose shop has a
 * city and some messages. waitRows waits until the list shows a given count with a given first
 * title.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.example.refreshview.CustomRefreshView;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PredictionFragmentTest extends AppTestBase {
    private RecyclerView rv;

    private static void shop(String telephone, String name, String city, int count) throws Exception {
        String id = register(telephone, name, "pw").getID();
        server.setEndTime(id, LocalDate.now().plusMonths(1).toString());
        JsonUtil.Api api = JsonUtil.getRetrofit();
        // Each call blocks on its reply, so the shop exists before its city is set and its
        // messages are added; titles are the name plus an index, 甲0 to 甲9 for the first shop.
        api.CreateShop(body("UserID", id)).toBlocking().first();
        api.ShopEdit(body("UserID", id, "City", city)).toBlocking().first();
        for (int i = 0; i < count; i++) {
            api.ShopMessageEdit(body("UserID", id, "Title", name + i, "Content", "内容")).toBlocking().first();
        }
    }

    private String title(int pos) {
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.shop_msg_fragment_title_tv)).getText().toString();
    }

    private void waitRows(int n, String first) throws Exception {
        // All four must hold at once, since a matching count alone could still show the previous
        // list's rows.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n
                && rv.findViewHolderForAdapterPosition(0) != null && first.equals(title(0)));
    }

    private static View popupRow(int listId, int pos) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView list = content.findViewById(listId);
        // Idling the main looper lays out the popup list so the requested row has a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void filtersSortsAndPages() throws Exception {
        shop("13800000002", "甲", "北京", 10);
        shop("13800000003", "乙", "上海", 1);
        signIn("13800000001", "张三");
        MainActivity main = start(MainActivity.class, null);
        rv = ((CustomRefreshView) main.findViewById(R.id.user_list_rv)).getRecyclerView();
        // Eleven messages fill page one with 10, and the default order puts the newest, 乙0, first.
        waitRows(10, "乙0");

        rv.scrollToPosition(9);
        // Scrolling to the last row loads page 2, which adds the eleventh row, 甲0.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        rv.scrollToPosition(10);
        waitFor(() -> rv.findViewHolderForAdapterPosition(10) != null);
        assertEquals("甲0", title(10));
        Field index = PredictionFragment.class.getDeclaredField("index");
        index.setAccessible(true);
        // The fragment at position 2 keeps its page counter in the private field index, read by
        // reflection; after two pages it is 2.
        assertEquals(2, index.get(main.getSupportFragmentManager().getFragments().get(2)));

        // A keyword typed after paging starts again at page 1; a full page after a short one pages on.
        EditText search = main.findViewById(R.id.search_edit);
        search.setText("乙");
        waitRows(1, "乙0");
        search.setText("");
        waitRows(10, "乙0");
        rv.scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);

        rv.scrollToPosition(0);
        CustomRefreshView list = main.findViewById(R.id.user_list_rv);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getSwipeRefreshLayout())).onRefresh();
        waitRows(10, "乙0");

        main.findViewById(R.id.comprehensive_sort_layout).performClick();
        // Row 1 of the sort popup orders earliest first, which brings 甲0 to the top.
        popupRow(R.id.comprehensive_RecyclerView, 1).performClick();
        assertEquals("最早发布", ((TextView) main.findViewById(R.id.comprehensive_sort_TextView)).getText().toString());
        waitRows(10, "甲0");

        TextView city = main.findViewById(R.id.type_sort_TextView);
        main.findViewById(R.id.city_sort_layout).performClick();
        // Row 1 of the city popup selects 上海 through its car_rb button, leaving only the one 上海
        // message.
        popupRow(R.id.type_RecyclerView, 1).findViewById(R.id.car_rb).performClick();
        assertEquals("上海", city.getText().toString());
        waitRows(1, "乙0");
        main.findViewById(R.id.city_sort_layout).performClick();
        // all_button clears the city filter so both shops show again, still earliest first.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.all_button).performClick();
        assertEquals("全部", city.getText().toString());
        waitRows(10, "甲0");
    }
}
