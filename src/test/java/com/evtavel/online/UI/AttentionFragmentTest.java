/*
 * Creates two users through the real Api, gives the second one a shop with two messages, and makes
 * the first user follow it. MainActivity is then opened. The test checks the followed-shops and
 * messages lists, the tab buttons that switch the pager, and the intent started by clicking a
 * shop. It finally checks that a load-more made while the backend is stopped leaves the shop page
 * index at its previous value.
 */
package com.evtavel.online.UI;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evtavel.online.AppTestBase;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.example.refreshview.CustomRefreshView;

import java.time.LocalDate;

import org.junit.Test;

public class AttentionFragmentTest extends AppTestBase {

    /**
     * Reads the text of the given view in the first row only; findViewHolderForAdapterPosition
     * returns null until that row is laid out.
     */
    private static String text(RecyclerView rv, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFollowedShopsAndTheirMessages() throws Exception {
        String me = signIn("13800000001", "张三").getID();
        String owner = register("13800000002", "赵六", "pw").getID();
        // The end date is set a month ahead before CreateShop, so the shop is created for an owner
        // whose end date is still in the future.
        server.setEndTime(owner, LocalDate.now().plusMonths(1).toString());
        JsonUtil.Api api = JsonUtil.getRetrofit();
        api.CreateShop(body("UserID", owner)).toBlocking().first();
        // Messages are posted oldest first, so the check on the first row below expects the newer
        // title first in the list.
        for (String title : new String[]{"旧消息", "新消息"}) {
            api.ShopMessageEdit(body("UserID", owner, "Title", title, "Content", "内容")).toBlocking().first();
        }
        api.EditFocus(body("UserID", me, "FocusMan", owner, "IsValid", "Y")).toBlocking().first();

        MainActivity main = start(MainActivity.class, null);
        ViewPager vp = main.findViewById(R.id.attention_vp);
        RecyclerView shops = ((CustomRefreshView) vp.getChildAt(0)).getRecyclerView();
        RecyclerView messages = ((CustomRefreshView) vp.getChildAt(1)).getRecyclerView();
        // Both lists load asynchronously, so the wait requires both adapters to exist and to hold
        // exactly 1 shop and 2 messages.
        waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getItemCount() == 1
                && messages.getAdapter() != null && messages.getAdapter().getItemCount() == 2);
        assertEquals("赵六的店铺", text(shops, R.id.shop_list_name_tv));
        assertEquals("赵六", text(shops, R.id.shop_list_user_name_tv));
        assertEquals("新消息", text(messages, R.id.shop_msg_fragment_title_tv));

        main.findViewById(R.id.attention_man_rb).performClick();
        assertEquals(1, vp.getCurrentItem());
        main.findViewById(R.id.attention_stock_rb).performClick();
        assertEquals(0, vp.getCurrentItem());

        // The started intent must name UserPredictionListActivity and carry the shop owner's id as
        // userID, not the viewer's.
        shops.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = nextStarted();
        assertEquals(UserPredictionListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(owner, next.getStringExtra("userID"));

        // A page that failed to load is asked again by the next load-more.
        Object attention = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AttentionFragment).findFirst().get();
        // The index is recorded while the server is still up. After offline() the load-more
        // request fails. The wait passes only when shopIndex equals the recorded value, and it
        // holds at once if the index never moved; otherwise it times out after 10 s.
        int index = intField(attention, "shopIndex");
        offline();
        loadMore((CustomRefreshView) vp.getChildAt(0));
        waitFor(() -> intField(attention, "shopIndex") == index);
    }
}
