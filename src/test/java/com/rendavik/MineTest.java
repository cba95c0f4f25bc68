/*
 * Drives the screens reached from the mine tab (likes, comment and like messages, footprints) and
 * the loading dialog against the stub server. Each test logs a user in through ServerTest.login
 * and seeds extra rows with the app's own OkHttpRequest calls through send. It then opens a screen
 * with fromMine, waits on the adapter's count, and checks both the views and the server's tables.
 * The adapters count one item beyond the data rows, hence the "+ 1" in every count.
 */
package com.rendavik;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavik.activity.DetialActivity;
import com.rendavik.activity.MainActivity;
import com.rendavik.activity.SmallVideoInfoActivity;
import com.rendavik.activity.mine.MineMsgSayActivity;
import com.rendavik.activity.mine.MineMsgZanActivity;
import com.rendavik.activity.mine.MineZanActivity;
import com.rendavik.bean.Goods;
import com.rendavik.bean.MineZan;
import com.rendavik.bean.ZuJi;
import com.rendavik.bean.ZuJiInfo;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.PublicRefrash;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.widget.SwipeRecyclerView;
import com.rendavik.widget.dialog.LoadingDialogCircle;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.rendavik.VideoTest.num;
import static com.rendavik.VideoTest.swipeToEnd;
import static com.rendavik.VideoTest.text;
import static com.rendavik.VideoTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My likes, messages, footprints (MineFragment's rows) and the loading dialog.
 * Seeds: user 1 好价小编 owns products 1, 4, .., 13, video 1 and article 12 and likes product 12, video 3
 * and article 12; user 3 is 路人甲.
 */
public class MineTest extends ServerTest {

    @Test
    public void myLikesPageOpenTheirItemUnlikeAndShowCountsChangedInTheDetail() throws Exception {
        login("13800000001");
        for (int id = 1; id <= 10; id++) {
            final long prod = id;
            // Likes products 1 to 10 as user 1; the fourth argument 0 is the product class,
            // matching class_id 0 in the reply table below.
            send(cb -> OkHttpRequest.getInstance().addCollection("/collection/addCollection", 1, prod, 0, 0, cb));
        }
        Activity zan = fromMine(R.id.zan_ll);
        RecyclerView list = ((SwipeRecyclerView) zan.findViewById(R.id.recycler)).getRecyclerView();
        // Ten new likes plus the three seeded ones make 13, so the first page of 10 fills exactly
        // and leaves 3 for a later page.
        waitFor(() -> list.getAdapter().getItemCount() == 10 + 1);
        assertEquals("我的赞", ((TextView) zan.findViewById(R.id.base_title)).getText().toString());
        assertTrue(text(list, 0, R.id.desc).contains("良品铺子"));
        // Page 2 is lost once and then fetched, taking the list to all 13 likes (14 items with the
        // extra one).
        loadMoreAfterALostOne(list, 13);
        swipeToEnd(list);
        settle();
        assertEquals(13 + 1, list.getAdapter().getItemCount());
        // A detail's refresh for a row past the last one is ignored.
        ((MineZanActivity) zan).refrashData(new PublicRefrash(13, null, null, new MineZan()));

        // Unliking from the list: count and icon change, the server drops the like.
        view(list, 0, R.id.dianzan_layout).performClick();
        waitFor(() -> text(list, 0, R.id.zan).equals("0"));
        assertEquals(R.mipmap.zan, VideoTest.icon(view(list, 0, R.id.zan_icon)));
        // User 1 had 3 seeded likes plus 10 added, which is 13; the unlike of row 0 leaves 12.
        assertEquals(3 + 9, server.rows("collections").stream().filter(c -> num(c, "user_id") == 1).count());

        // The video opens by its id; product 12 opens in the detail, whose like and comment come back to the row.
        view(list, 11, R.id.item_layout).performClick();
        Activity video = next(zan);
        assertTrue(video instanceof SmallVideoInfoActivity);
        assertEquals(3, video.getIntent().getLongExtra("video_id", 0));
        // Row 12 is product 12, whose count of 1 is user 1's own seeded like.
        assertEquals("1", text(list, 12, R.id.zan));
        view(list, 12, R.id.item_layout).performClick();
        DetialActivity detail = (DetialActivity) next(zan);
        // User 1 already likes product 12, so this tap in the detail is an unlike, and the list
        // row must follow it down to 0.
        click(detail, R.id.detail_dian_zan_layout);
        waitFor(() -> text(list, 12, R.id.zan).equals("0"));
        click(detail, R.id.detail_pinglun_layout);
        type(detail, R.id.input_text, "我也喜欢");
        ((EditText) detail.findViewById(R.id.input_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The comment written in the detail raises the row's comment count, while its like icon
        // stays the plain one.
        waitFor(() -> text(list, 12, R.id.pinglun).equals("1"));
        assertEquals(R.mipmap.zan, VideoTest.icon(view(list, 12, R.id.zan_icon)));
    }

    @Test
    public void othersCommentsAndLikesBecomeMessagesAndAReplyLandsUnderTheItem() throws Exception {
        login("13800000003");
        send(cb -> OkHttpRequest.getInstance().addProductComment("/product/addComment", 3, 1, 0, "这个多少钱？", cb));
        send(cb -> OkHttpRequest.getInstance().addVideoComment("/video/addComment", 3, 1, 0, "拍得不错", cb));
        // User 3 likes video 1 (class 1), which later shows as a like message to user 1.
        send(cb -> OkHttpRequest.getInstance().addCollection("/collection/addCollection", 3, 1, 1, 0, cb));
        login("13800000001");

        Activity msg = fromMine(R.id.msg_ll);
        click(msg, R.id.mine_pinglun);
        Activity say = next(msg);
        RecyclerView list = ((SwipeRecyclerView) say.findViewById(R.id.recycler)).getRecyclerView();
        // Two new comments plus three seeded ones for user 1 make 5 messages.
        waitFor(() -> list.getAdapter().getItemCount() == 5 + 1);
        assertEquals("路人甲评论了你", text(list, 0, R.id.send_user_nickname));
        assertEquals("拍得不错", text(list, 0, R.id.current_content));
        assertEquals("开箱：新买的降噪耳机", text(list, 0, R.id.author_conent));
        assertEquals(View.VISIBLE, view(list, 0, R.id.zan_playIcon).getVisibility());
        assertEquals("这个多少钱？", text(list, 1, R.id.current_content));
        assertEquals("路人甲回复了你", text(list, 2, R.id.send_user_nickname));
        assertEquals("好价小编:我最近在看《置身事内》，推荐。", text(list, 2, R.id.reply_comment));

        // An empty reply sends nothing; a reply goes to the message's item (video, product, article) under the comment it answers.
        int comments = server.rows("comments").size();
        view(list, 0, R.id.huifu).performClick();
        ((EditText) say.findViewById(R.id.input_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(comments, server.rows("comments").size());
        // Each entry is {row, expected class_id, expected relation_id}: row 0 is the video 1
        // comment, row 1 the product 1 comment, row 2 the reply on article 12.
        int[][] rows = {{0, 1, 1}, {1, 0, 1}, {2, 2, 12}};
        for (int[] row : rows) {
            // Read before replying, because the reply itself becomes a newer comment and would
            // otherwise be found instead.
            int answered = lastCommentOf(row[1], row[2], 3);
            view(list, row[0], R.id.huifu).performClick();
            assertEquals(View.VISIBLE, say.findViewById(R.id.inuput_layout).getVisibility());
            assertEquals("回复 路人甲", ((TextView) say.findViewById(R.id.input_text)).getHint().toString());
            type(say, R.id.input_text, "谢谢" + row[0]);
            ((EditText) say.findViewById(R.id.input_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
            // Sending hides the input again, before the server has even answered.
            assertEquals(View.GONE, say.findViewById(R.id.inuput_layout).getVisibility());
            waitFor(() -> ("谢谢" + row[0]).equals(last("comments").get("com_content")));
            Map<String, Object> reply = last("comments");
            assertEquals(row[1], num(reply, "class_id"));
            assertEquals(row[2], num(reply, "relation_id"));
            assertEquals(answered, num(reply, "parent_comment_id"));
            assertEquals(1, num(reply, "user_id"));
        }

        // Likes: who liked which of my items.
        click(msg, R.id.mine_zan);
        Activity likes = next(msg);
        RecyclerView zans = ((SwipeRecyclerView) likes.findViewById(R.id.recycler)).getRecyclerView();
        // User 3's like of video 1 plus one seeded like by another user.
        waitFor(() -> zans.getAdapter().getItemCount() == 2 + 1);
        assertEquals("路人甲赞了你", text(zans, 0, R.id.send_user_nickname));
        assertEquals("开箱：新买的降噪耳机", text(zans, 0, R.id.author_conent));
        assertEquals("爱折腾的猫赞了你", text(zans, 1, R.id.send_user_nickname));
        // A tapped row's holder bound again for the other message shows the plain icon.
        RecyclerView.ViewHolder tapped = zans.findViewHolderForAdapterPosition(0);
        tapped.itemView.findViewById(R.id.zan_icon).performClick();
        zans.getAdapter().bindViewHolder(tapped, 1);
        assertEquals(R.mipmap.zan, VideoTest.icon(tapped.itemView.findViewById(R.id.zan_icon)));
    }

    @Test
    public void messagePagesSurviveALostLoadMoreAndAPullDuringOne() throws Exception {
        // Without a user nothing is asked for, and no spinner is left running.
        for (Class<? extends Activity> type : Arrays.asList(MineMsgSayActivity.class, MineMsgZanActivity.class)) {
            // Started with no intent and no user, the page must not leave its refresh spinner on.
            assertFalse(((SwipeRecyclerView) start(type, null).findViewById(R.id.recycler)).getSwipeRefreshLayout().isRefreshing());
        }
        // 3 + 10 comments and 1 + 20 likes for user 1: the comments page by 10, the likes by 20.
        login("13800000003");
        for (int i = 0; i < 20; i++) {
            // The ten comments plus user 1's three seeded ones give 13, which pages as 10 + 3.
            if (i < 10) send(cb -> OkHttpRequest.getInstance().addProductComment("/product/addComment", 3, 1, 0, "问", cb));
            // Removing the like before each add lets user 3 like product 1 again in every round.
            send(cb -> OkHttpRequest.getInstance().removeCollection("/collection/remove", 3, 1, 0, 0, cb));
            send(cb -> OkHttpRequest.getInstance().addCollection("/collection/addCollection", 3, 1, 0, 0, cb));
        }
        login("13800000001");
        Activity msg = fromMine(R.id.msg_ll);
        click(msg, R.id.mine_pinglun);
        Activity sayScreen = next(msg);
        SwipeRecyclerView say = sayScreen.findViewById(R.id.recycler);
        RecyclerView comments = say.getRecyclerView();
        // Only page 1 of the comments is shown at this point.
        waitFor(() -> comments.getAdapter().getItemCount() == 10 + 1);

        // A reply lost on the network is told.
        view(comments, 0, R.id.huifu).performClick();
        type(sayScreen, R.id.input_text, "谢谢");
        offline();
        ((EditText) sayScreen.findViewById(R.id.input_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
        // The address is restored so the later requests reach the server again.
        online();

        // A pull while page 2 is loading: the list only ever shows page 1.
        List<Integer> shown = new ArrayList<>();
        // Registered once page 1 is shown, so every later full refresh records the count it
        // leaves.
        comments.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(comments.getAdapter().getItemCount());
            }
        });
        BrowseTest.loadMore(say);
        BrowseTest.pull(say);
        settle();
        // Exactly one refresh, of 11 items, shows that the pull's page 1 wins and page 2's 3 rows
        // are never added.
        assertEquals(Arrays.asList(10 + 1), shown);

        // 13 comments in pages of 10 need one load-more.
        loadMoreAfterALostOne(comments, 13);
        click(msg, R.id.mine_zan);
        RecyclerView likes = ((SwipeRecyclerView) next(msg).findViewById(R.id.recycler)).getRecyclerView();
        waitFor(() -> likes.getAdapter().getItemCount() == 20 + 1);
        // 21 likes in pages of 20 leave a single row for page 2.
        loadMoreAfterALostOne(likes, 21);
    }

    @Test
    public void footprintsListDaysNewestFirstWithTheirItemsAndOpenThem() throws Exception {
        login("13800000001");
        // With no footprint saved, the page shows its empty view and hides the list.
        Activity empty = fromMine(R.id.footer_ll);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recycler).getVisibility());

        // Three days ago a video was watched; yesterday's day row has no entries left; today a product was opened.
        SimpleDateFormat day = new SimpleDateFormat("MM月dd日");
        String before = day.format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        String yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
        ZuJi older = new ZuJi();
        older.setTime(before);
        older.save();
        ZuJiInfo watched = new ZuJiInfo();
        // class_id 1 marks a video, here video 2.
        watched.setClass_id(1);
        watched.setZujiId(2);
        watched.setName("爱折腾的猫");
        watched.setContent("三分钟做一杯手冲咖啡");
        watched.setCuttentTime(before);
        watched.save();
        ZuJi none = new ZuJi();
        none.setTime(yesterday);
        // This day row gets no entry, so the list must drop it.
        none.save();
        Goods goods = AppManager.getGson().fromJson("{\"prod_id\":13,\"user_nick_name\":\"好价小编\",\"prod_content\":\"【超值】松下\","
                + "\"prod_image_url\":[\"" + server.url() + "/img/a.png\",\"" + server.url() + "/img/b.png\"]}", Goods.class);
        // Opening product 13's detail and going back records today's footprint for it, with both
        // of its images.
        DetialActivity detail = start(DetialActivity.class, new Intent().putExtra("goods", goods).putExtra("position", 0));
        detail.onBackPressed();

        Activity footer = fromMine(R.id.footer_ll);
        RecyclerView days = ((SwipeRecyclerView) footer.findViewById(R.id.recycler)).getRecyclerView();
        settle();
        // Today's day and the day three days back, newest first; yesterday's empty day is left
        // out.
        assertEquals(2 + 1, days.getAdapter().getItemCount());
        assertEquals(day.format(new Date()), text(days, 0, R.id.zuji_time));
        assertEquals(before, text(days, 1, R.id.zuji_time));
        ListView today = view(days, 0, R.id.zuji_listview);
        assertEquals(1, today.getAdapter().getCount());
        assertEquals("【超值】松下", ((TextView) today.getAdapter().getView(0, null, today).findViewById(R.id.author_conent)).getText().toString());

        // A product opens the detail with its photos; a video opens the video screen.
        today.performItemClick(today.getAdapter().getView(0, null, today), 0, 0);
        Activity opened = next(footer);
        ZuJiInfo info = (ZuJiInfo) opened.getIntent().getSerializableExtra("zuJiInfo");
        // The opened detail gets the footprint itself, carrying the product id and both photo
        // URLs.
        assertEquals(13, info.getZujiId());
        assertEquals(2, info.getPhotoList().size());
        assertEquals("好价小编", ((TextView) opened.findViewById(R.id.base_title)).getText().toString());
        ListView olderVisits = view(days, 1, R.id.zuji_listview);
        olderVisits.performItemClick(olderVisits.getAdapter().getView(0, null, olderVisits), 0, 0);
        RecyclerView video = next(footer).findViewById(R.id.recycler);
        // The video screen loads video 2 by the footprint's id and shows only that one video.
        waitFor(() -> video.getAdapter().getItemCount() == 1);
        assertEquals("三分钟做一杯手冲咖啡", text(video, 0, R.id.video_content));
    }

    @Test
    public void loadingDialogShowsAndHidesWithItsText() throws Exception {
        login("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        LoadingDialogCircle dialog = new LoadingDialogCircle(main);
        dialog.setText("正在加载");
        // showLoadingText(true) returns the dialog, so showLoading can be chained onto it.
        dialog.showLoadingText(true).showLoading();
        assertTrue(dialog.isShowing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        TextView text = dialog.findViewById(R.id.dialog_loading_text);
        assertEquals("正在加载", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        // Changing the text after showing updates the same TextView in place.
        dialog.setText("快好了");
        assertEquals("快好了", text.getText().toString());
        dialog.showLoading();
        // A second showLoading on a shown dialog must not add a second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        dialog.hideLoading();
        assertFalse(dialog.isShowing());
        // Hiding an already hidden dialog must not throw.
        dialog.hideLoading();
    }

    // ------------------------------------------------------------------ helpers

    /** A load-more lost on the network, then another: the page lost is asked for again, so all rows show. */
    private void loadMoreAfterALostOne(RecyclerView list, int all) throws Exception {
        // The first swipe fails against the dead port; the second, online, must fetch the same
        // page again.
        offline();
        swipeToEnd(list);
        online();
        swipeToEnd(list);
        // all counts data rows; the adapter adds one more item.
        waitFor(() -> list.getAdapter().getItemCount() == all + 1);
    }

    /** MainActivity -> the mine tab -> the row with that id; the screen it opens. */
    private static Activity fromMine(int row) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        // The mine tab's rows exist only after the tab's fragment is shown, so the looper settles
        // before the row is clicked.
        click(main, R.id.mine_ll);
        settle();
        click(main, row);
        // The screen the row starts is built and shown by ServerTest.next.
        return next(main);
    }

    private Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = server.rows(table);
        // The server's rows are taken in insertion order, so the last one is the newest.
        return rows.get(rows.size() - 1);
    }

    /** The newest comment of that user on that item. */
    private int lastCommentOf(int classId, int relationId, int userId) {
        // Stays 0 when that user has no comment on the item.
        int id = 0;
        for (Map<String, Object> c : server.rows("comments")) {
            if (num(c, "class_id") == classId && num(c, "relation_id") == relationId && num(c, "user_id") == userId) {
                // Later matches overwrite earlier ones, so the newest comment's id is the one
                // returned.
                id = num(c, "com_id");
            }
        }
        return id;
    }
}
