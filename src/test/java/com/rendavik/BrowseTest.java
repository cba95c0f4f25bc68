/*
 * Exercises the home tab lists, likes, sharing, reports, search, publishing and feedback against
 * the server, with home() logging user 1 in first. The helpers work on the RecyclerView inside
 * each SwipeRecyclerView. row scrolls a position into view and returns its itemView, and items
 * counts the adapter rows minus the footer. rows, liked, counted and finishing wrap checks as
 * Callables that waitFor polls. pull and loadMore call private listeners by reflection, so a
 * refresh or a page request starts without a gesture. drop removes a product directly from the
 * server's tables so that later requests about it are refused.
 */
package com.rendavik;

import android.app.Activity;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendavik.activity.MainActivity;
import com.rendavik.activity.pb.PublicActivity;
import com.rendavik.activity.search.SearchActivity;
import com.rendavik.activity.setting.ReportActivity;
import com.rendavik.bean.Goods;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.PublicRefrash;
import com.rendavik.fragment.SmallVideoFragment;
import com.rendavik.fragment.main.MineFragment;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.widget.SwipeRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home lists, likes, share, report, search, publish and feedback through the app's screens. */
public class BrowseTest extends ServerTest {

    @Test
    public void homeListsLoadRefreshAndPage() throws Exception {
        MainActivity main = home();
        SwipeRecyclerView chaozhi = tab(main, 0);
        // A first page fills ten rows. waitFor keeps calling the Callable until the adapter holds
        // exactly that many.
        waitFor(rows(chaozhi, 10));
        assertTrue(text(row(chaozhi, 0), R.id.desc).startsWith("【超值】膳魔师"));
        SwipeRecyclerView haojia = tab(main, 1);
        waitFor(rows(haojia, 10));
        assertTrue(text(row(haojia, 9), R.id.desc).startsWith("【好价】"));
        // A load-more that fails on the network asks for the same page the next time.
        offline();
        // Reaching the end while offline makes the page-2 request fail.
        scrollToEnd(haojia);
        online();
        // Moving back to row 0 first makes the next scrollToEnd a real scroll to the bottom again.
        row(haojia, 0);
        scrollToEnd(haojia);
        // Twelve rows means page 1's ten plus a page 2 of two, the same page that was asked for
        // again after the offline failure.
        waitFor(rows(haojia, 12));
        SwipeRecyclerView discuss = tab(main, 2);
        waitFor(rows(discuss, 10));
        assertEquals("推荐几本最近读过的好书。", text(row(discuss, 0), R.id.desc));
        ((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(3).select();
        settle();
        assertTrue(page(main, 3) instanceof SmallVideoFragment);

        // 超值 (13 products): the end of the list loads page 2, a short page of 3, and then paging stops.
        chaozhi = tab(main, 0);
        scrollToEnd(chaozhi);
        waitFor(rows(chaozhi, 13));
        assertEquals("【超值】小米移动电源 10000mAh，到手价¥59，近期好价，手慢无。", text(row(chaozhi, 12), R.id.desc));
        // 13 is one past the last index, 12, of the 13 rows.
        refreshPastTheEnd(13);
        // A pull reloads only page 1, so the list drops from 13 rows back to 10.
        pull(chaozhi);
        waitFor(rows(chaozhi, 10));
        assertTrue(text(row(chaozhi, 0), R.id.desc).contains("膳魔师"));
    }

    @Test
    public void pagingStopsOnAShortPageAndPageOneReplacesTheList() throws Exception {
        MainActivity main = home();
        SwipeRecyclerView discuss = tab(main, 2);
        waitFor(rows(discuss, 10));
        offline();
        scrollToEnd(discuss);
        online();
        row(discuss, 0);
        scrollToEnd(discuss);
        waitFor(rows(discuss, 12));
        // With 12 articles, page 2 holds only two, fewer than ten. The footer then shows its
        // end-of-list text.
        assertEquals("没有更多了", footer(discuss));
        // Nine more articles make a third page exist; the list asked for no more after its short page.
        for (int i = 1; i <= 9; i++) {
            publish("新帖" + i);
        }
        scrollToEnd(discuss);
        settle();
        // After the short page, scrolling to the end asks for nothing. The count stays at 12
        // although 21 articles now exist.
        assertEquals(12, items(discuss));
        // A pull loads page 1 again and replaces the list rather than appending to it.
        pull(discuss);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return items(discuss) == 10 && text(row(discuss, 0), R.id.desc).equals("新帖9");
            }
        });
        // Newest first: the nine new posts fill rows 0 to 8 in reverse order, so the first one
        // published sits at row 8.
        assertEquals("新帖1", text(row(discuss, 8), R.id.desc));
        // A full page keeps paging on.
        scrollToEnd(discuss);
        // The refresh brought back a full page, so paging resumes and page 2 takes the list to 20.
        waitFor(rows(discuss, 20));
    }

    @Test
    public void likeAndUnlikeFromListRows() throws Exception {
        MainActivity main = home();
        SwipeRecyclerView chaozhi = tab(main, 0);
        waitFor(rows(chaozhi, 10));
        // Product 13: liked by another user only.
        assertLike(row(chaozhi, 0), false, "1");
        row(chaozhi, 0).findViewById(R.id.dianzan_layout).performClick();
        waitFor(liked(chaozhi, 0, true));
        assertLike(row(chaozhi, 0), true, "2");
        // collections(user, class, item): class 0 is used for products here and class 2 for
        // articles below. One row means the like reached the server.
        assertEquals(1, collections(1, 0, 13));
        // After a pull the row is rebuilt from the server's reply and must still show the like.
        pull(chaozhi);
        settle();
        assertLike(row(chaozhi, 0), true, "2");
        row(chaozhi, 0).findViewById(R.id.dianzan_layout).performClick();
        waitFor(liked(chaozhi, 0, false));
        assertLike(row(chaozhi, 0), false, "1");
        assertEquals(0, collections(1, 0, 13));

        // Article 12: the seeded like of this user is shown, removed and given again.
        SwipeRecyclerView discuss = tab(main, 2);
        waitFor(rows(discuss, 10));
        assertLike(row(discuss, 0), true, "1");
        row(discuss, 0).findViewById(R.id.dianzan_layout).performClick();
        waitFor(liked(discuss, 0, false));
        // Removing the only like brings the count from 1 to 0.
        assertLike(row(discuss, 0), false, "0");
        assertEquals(0, collections(1, 2, 12));
        pull(discuss);
        settle();
        assertLike(row(discuss, 0), false, "0");
        row(discuss, 0).findViewById(R.id.dianzan_layout).performClick();
        waitFor(liked(discuss, 0, true));
        assertLike(row(discuss, 0), true, "1");
        assertEquals(1, collections(1, 2, 12));
    }

    @Test
    public void shareFromARowAsksTheServerAndHandsTheRequestToWeChat() throws Exception {
        MainActivity main = home();
        SwipeRecyclerView chaozhi = tab(main, 0);
        waitFor(rows(chaozhi, 10));
        // final, because the anonymous Callable below reads it.
        final PopupWindow shared = sharePopup(row(chaozhi, 0));
        shared.getContentView().findViewById(R.id.wechat_friend).performClick();
        // The popup closing marks the share request as answered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shared.isShowing();
            }
        });
        // counted returns a Callable. Calling it once checks that product 13's share_num is now 1.
        assertTrue(counted("products", "prod_id", 13, "share_num", 1).call());

        SwipeRecyclerView discuss = tab(main, 2);
        waitFor(rows(discuss, 10));
        PopupWindow pop = sharePopup(row(discuss, 0));
        // Cancel closes the popup without any request.
        pop.getContentView().findViewById(R.id.pop_cancel).performClick();
        assertFalse(pop.isShowing());
        sharePopup(row(discuss, 0)).getContentView().findViewById(R.id.wechat_cicle).performClick();
        // A share to the moments target counts on article 12, the first discussion row.
        waitFor(counted("articles", "art_id", 12, "share_num", 1));
        settle();
        // Handing the request to WeChat must not finish the home screen.
        assertFalse(main.isFinishing());
        // Without a network the share says so.
        offline();
        sharePopup(row(discuss, 0)).getContentView().findViewById(R.id.wechat_friend).performClick();
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        online();
    }

    @Test
    public void centerCropImagesWaitForTheLayoutOfARowNotYetLaidOut() {
        // This ImageView was never added to a window, so it has no size. Both displayImage
        // overloads must handle CENTER_CROP on it without throwing.
        ImageView image = new ImageView(RuntimeEnvironment.getApplication());
        LoadImageUtil.displayImage(image.getContext(), server.url() + "/a.png", image, R.mipmap.zan, ImageView.ScaleType.CENTER_CROP);
        LoadImageUtil.displayImage(image.getContext(), Uri.parse(server.url() + "/a.png"), image, false, ImageView.ScaleType.CENTER_CROP);
    }

    @Test
    public void reportAProductAndAnArticleNeedsAReason() throws Exception {
        MainActivity main = home();
        SwipeRecyclerView chaozhi = tab(main, 0);
        waitFor(rows(chaozhi, 10));
        row(chaozhi, 0).findViewById(R.id.report).performClick();
        Activity report = next(main);
        assertTrue(report instanceof ReportActivity);
        assertEquals("举报好价小编的商品:", text(report.getWindow().getDecorView(), R.id.title));
        // With no reason chosen, the report button sends nothing and the screen stays.
        click(report, R.id.report);
        settle();
        assertTrue(server.rows("reports").isEmpty());
        assertFalse(report.isFinishing());
        report.findViewById(R.id.bt3).performClick();
        click(report, R.id.report);
        waitFor(finishing(report));
        // Fields of report 0: reporter 1, reported user 1, product 13, reason 3 (from bt3) and
        // class 2.
        assertEquals(Arrays.asList(1, 1, 13, 3, 2), report(0));

        SwipeRecyclerView discuss = tab(main, 2);
        waitFor(rows(discuss, 10));
        // Row 1 of the discussions is article 11, one below article 12. It is reported with reason
        // 7 under class 3.
        row(discuss, 1).findViewById(R.id.report).performClick();
        report = next(main);
        report.findViewById(R.id.bt7).performClick();
        click(report, R.id.report);
        waitFor(finishing(report));
        assertEquals(Arrays.asList(1, 2, 11, 7, 3), report(1));
    }

    @Test
    public void searchGoodsVideosAndArticlesKeepsAHistory() throws Exception {
        MainActivity main = home();
        click(main, R.id.home_search);
        SearchActivity search = (SearchActivity) next(main);
        // An empty keyword searches nothing.
        search(search, "");
        // An empty keyword adds no results fragment and no history entry.
        assertTrue(search.getSupportFragmentManager().getFragments().isEmpty());
        assertTrue(AppManager.getHistory().getList().isEmpty());

        search(search, "耳机");
        final SwipeRecyclerView goods = (SwipeRecyclerView) results(search).findViewById(R.id.recycler);
        waitFor(rows(goods, 2));
        assertTrue(text(row(goods, 0), R.id.desc).contains("索尼") && text(row(goods, 1), R.id.desc).contains("华为"));
        // Two results, so position 2 is one past the end.
        refreshPastTheEnd(2);

        choose(search, R.id.class_video);
        assertEquals("视频", text(search.getWindow().getDecorView(), R.id.content_type));
        search(search, "咖啡");
        // Video results are a plain RecyclerView without the footer row, so the adapter count is
        // compared directly.
        final RecyclerView videos = (RecyclerView) results(search).findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.getAdapter().getItemCount() == 1;
            }
        });

        choose(search, R.id.class_articile);
        search(search, "推荐");
        final SwipeRecyclerView articles = (SwipeRecyclerView) results(search).findViewById(R.id.recycler);
        waitFor(rows(articles, 3));
        // History keeps keywords in the order they were searched.
        assertEquals(Arrays.asList("耳机", "咖啡", "推荐"), AppManager.getHistory().getList());

        // Touching the box shows the history; a row searches again (as articles now), its icon deletes it.
        EditText box = search.findViewById(R.id.search);
        // A touch down on the box is what shows the history list.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        ListView history = search.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(3, history.getChildCount());
        // Child 0 is the first keyword. Searching it again, now as articles, finds one article.
        history.getChildAt(0).findViewById(R.id.history_item_name).performClick();
        waitFor(rows(articles, 1));
        assertEquals("有没有性价比高的降噪耳机推荐？", text(row(articles, 0), R.id.desc));
        assertEquals(View.GONE, history.getVisibility());
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        // Child 1 is the second keyword. The keyword searched again above was not added a second
        // time, because two entries remain afterwards.
        history.getChildAt(1).findViewById(R.id.history_delete).performClick();
        settle();
        assertEquals(Arrays.asList("耳机", "推荐"), AppManager.getHistory().getList());
        assertEquals(2, history.getChildCount());
    }

    @Test
    public void publishedTextReloadsTheDiscussionsAndEmptyTextIsRefused() throws Exception {
        MainActivity main = home();
        final SwipeRecyclerView discuss = tab(main, 2);
        waitFor(rows(discuss, 10));
        click(main, R.id.add);
        PublicActivity publish = (PublicActivity) next(main);
        click(publish, R.id.public_submit);
        settle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The refused submit left the article count at 12.
        assertEquals(12, server.rows("articles").size());
        assertFalse(publish.isFinishing());

        type(publish, R.id.public_content, "刚买的空气炸锅，好用！");
        click(publish, R.id.public_submit);
        waitFor(finishing(publish));
        // The discussion tab reloads page 1 after publishing, so the new article becomes row 0 and
        // the count stays at ten.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(row(discuss, 0), R.id.desc).equals("刚买的空气炸锅，好用！");
            }
        });
        // The article is shown under the logged-in user's name.
        assertEquals("好价小编", text(row(discuss, 0), R.id.user_name));
        assertEquals(10, items(discuss));
    }

    @Test
    public void feedbackReachesTheServerAndEmptyContentIsRefused() throws Exception {
        MainActivity main = home();
        click(main, R.id.mine_ll);
        settle();
        click(main, R.id.feedback_ll);
        Activity feedback = next(main);
        type(feedback, R.id.feedback_contact, "qq 10001");
        // Only a contact is filled in, and that alone is refused.
        click(feedback, R.id.feedback_submit);
        settle();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("feedback").isEmpty());

        type(feedback, R.id.feedback_content, "希望能按价格排序");
        click(feedback, R.id.feedback_submit);
        waitFor(finishing(feedback));
        Map<String, Object> row = server.rows("feedback").get(0);
        // The row keeps the user id, the content and the contact exactly as typed.
        assertEquals(Arrays.asList(1, "希望能按价格排序", "qq 10001"), Arrays.asList(row.get("user_id"), row.get("content"), row.get("contact_info")));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs user 1 in and opens the home screen. */
    MainActivity home() throws Exception {
        login("13800000001");
        return start(MainActivity.class, null);
    }

    static Fragment page(FragmentActivity main, int index) {
        // The home fragment is the first fragment added to MainActivity.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so a page
        // can be found without going through the adapter.
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_pager + ":" + index);
    }

    /** Selects a home tab and returns its list. */
    static SwipeRecyclerView tab(FragmentActivity main, int index) throws Exception {
        ((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(index).select();
        // Lets the selected page create its view before getView is read.
        settle();
        return (SwipeRecyclerView) page(main, index).getView().findViewById(R.id.recycler);
    }

    static Callable<Boolean> rows(final SwipeRecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items(list) == count;
            }
        };
    }

    /** Data rows: the footer row is not counted. */
    static int items(SwipeRecyclerView list) {
        // An adapter holding only the footer gives 0.
        return list.getRecyclerView().getAdapter().getItemCount() - 1;
    }

    static String footer(SwipeRecyclerView list) throws Exception {
        // The footer sits at index items(list), one past the last data row. Its second child holds
        // the status text.
        return ((TextView) ((ViewGroup) row(list, items(list))).getChildAt(1)).getText().toString();
    }

    /** The view of row i, scrolled into sight and laid out. */
    static View row(SwipeRecyclerView list, int i) throws Exception {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // is scrolled to and settled first.
        list.getRecyclerView().scrollToPosition(i);
        settle();
        return list.getRecyclerView().findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int icon(View view, int id) {
        // The drawable's shadow gives the resource it was made from, which tells the two like
        // icons apart.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Scrolls to the last row and lets the scroll come to rest, as a fling does. */
    static void scrollToEnd(SwipeRecyclerView list) throws Exception {
        RecyclerView rv = list.getRecyclerView();
        // Targets the last adapter position, which is the footer, so the list sees its end.
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        settle();
    }

    /** Pull to refresh: the SwipeRefreshLayout hands the finished gesture to its listener. */
    static void pull(SwipeRecyclerView list) throws Exception {
        // The support library's SwipeRefreshLayout keeps its listener in the private field
        // mListener, so the listener is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        list.getSwipeRefreshLayout().setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getSwipeRefreshLayout())).onRefresh();
    }

    static PopupWindow sharePopup(View row) throws Exception {
        row.findViewById(R.id.fenxiang_layout).performClick();
        settle();
        PopupWindow pop = latestPopup();
        // A popup that is not showing means the share view did nothing.
        assertTrue(pop.isShowing());
        return pop;
    }

    private static void assertLike(View row, boolean liked, String count) {
        assertEquals(liked ? R.mipmap.zan_press : R.mipmap.zan, icon(row, R.id.zan_icon));
        assertEquals(count, text(row, R.id.zan));
    }

    private static Callable<Boolean> liked(final SwipeRecyclerView list, final int i, final boolean liked) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Calls row() each time, so it sees whichever holder is bound at that moment.
                return icon(row(list, i), R.id.zan_icon) == (liked ? R.mipmap.zan_press : R.mipmap.zan);
            }
        };
    }

    /** The server's like rows of a user on an item (comment 0). */
    int collections(int user, int classId, int relation) {
        int n = 0;
        for (Map<String, Object> row : server.rows("collections")) {
            // Values are compared with equals on boxed ints, so they match only when the server
            // stores them as Integer.
            if (row.get("user_id").equals(user) && row.get("class_id").equals(classId)
                    && row.get("relation_id").equals(relation) && row.get("relation_comment_id").equals(0)) {
                n++;
            }
        }
        return n;
    }

    Callable<Boolean> counted(final String table, final String idKey, final int id, final String key, final int value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Map<String, Object> row : server.rows(table)) {
                    // Only the first row with the id is checked. With no such row the result is
                    // false, so waitFor keeps polling.
                    if (row.get(idKey).equals(id)) {
                        return row.get(key).equals(value);
                    }
                }
                return false;
            }
        };
    }

    /** reporter, reported user, content id, reason, class of report i. */
    private List<Object> report(int i) {
        Map<String, Object> r = server.rows("reports").get(i);
        return Arrays.asList(r.get("report_user_id"), r.get("beReport_user_id"), r.get("current_report_content_id"), r.get("report_type"), r.get("class_id"));
    }

    /** Publishes an article through the app's request, as another screen would. */
    private static void publish(String text) throws Exception {
        // Posts through OkHttpRequest with the stored user's id and an empty fourth argument,
        // without opening the publish screen.
        send(cb -> OkHttpRequest.getInstance().publishArticle("/article/publish", AppManager.getUserInfo().getUser_id(), text, "", cb));
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types a keyword and presses the keyboard's search key. */
    private static void search(SearchActivity search, String word) throws Exception {
        EditText box = search.findViewById(R.id.search);
        box.setText(word);
        // onEditorAction with IME_ACTION_SEARCH runs the box's editor-action listener, as the
        // keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private static void choose(SearchActivity search, int option) throws Exception {
        // articile_ll opens the type popup. option is the id of one of its items.
        click(search, R.id.articile_ll);
        latestPopup().getContentView().findViewById(option).performClick();
        settle();
    }

    /** The shown results fragment's view. */
    private static View results(SearchActivity search) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            // The search screen hides the fragments it is not showing, so the first visible one
            // holds the current results.
            if (!f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("no results shown");
    }

    @Test
    public void aReportLostOnTheNetworkIsToldAndTheScreenStays() throws Exception {
        login("13800000001");
        offline();
        // Both screens read username, content and class_id from the intent. Each gets its own copy
        // with its own class_id.
        android.content.Intent intent = new android.content.Intent().putExtra("username", "路人甲").putExtra("content", "好价");
        Activity report = start(ReportActivity.class, new android.content.Intent(intent).putExtra("class_id", 2));
        Activity answer = start(com.rendavik.activity.setting.ReportAnswerActivity.class, new android.content.Intent(intent).putExtra("class_id", 1));
        for (Activity screen : Arrays.asList(report, answer)) {
            // Clearing toasts for each screen makes sure the toast waited for comes from that
            // screen.
            ShadowToast.reset();
            screen.findViewById(R.id.bt3).performClick();
            click(screen, R.id.report);
            waitFor(() -> "举报失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(screen.isFinishing());
        }
    }

    /** A detail screen reports back a position one past the last row: no list may fail on it. */
    private static void refreshPastTheEnd(int position) {
        // EventBus logs under its own tag. A subscriber that fails on the position would leave an
        // entry at ERROR or above, which the loop rejects.
        EventBus.getDefault().post(new PublicRefrash(position, new Goods(), null, null));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }
    }

    @Test
    public void quickLikesOnTwoRowsARefusedLikeAndNoUser() throws Exception {
        MainActivity main = home();
        SwipeRecyclerView chaozhi = tab(main, 0);
        waitFor(rows(chaozhi, 10));
        // Unlike 12, like 13 and like 11, which the server took down (state 20001), before any reply is
        // back: each reply marks its own row, and the refused one none.
        drop(11);
        View first = row(chaozhi, 0), second = row(chaozhi, 1), third = row(chaozhi, 2);
        // Clicks go out in the order row 1, row 0, row 2 before any reply is back.
        second.findViewById(R.id.dianzan_layout).performClick();
        first.findViewById(R.id.dianzan_layout).performClick();
        third.findViewById(R.id.dianzan_layout).performClick();
        waitFor(liked(chaozhi, 0, true));
        settle();
        assertLike(row(chaozhi, 0), true, "2");
        // Row 1 held product 12's only like, so the unlike brings it to 0.
        assertLike(row(chaozhi, 1), false, "0");
        // The refused like leaves row 2 as it was: not liked, count 0.
        assertLike(row(chaozhi, 2), false, "0");

        click(main, R.id.home_search);
        SearchActivity search = (SearchActivity) next(main);
        search(search, "耳机");
        SwipeRecyclerView goods = (SwipeRecyclerView) results(search).findViewById(R.id.recycler);
        waitFor(rows(goods, 2));
        settle();
        // Search: like 17, then 14, taken down too.
        drop(14);
        first = row(goods, 0);
        second = row(goods, 1);
        first.findViewById(R.id.dianzan_layout).performClick();
        second.findViewById(R.id.dianzan_layout).performClick();
        waitFor(liked(goods, 0, true));
        settle();
        // Product 17 gets its first like, while product 14, which was taken down, stays unliked.
        assertLike(row(goods, 0), true, "1");
        assertLike(row(goods, 1), false, "0");

        // Logged out (no stored user): a like does nothing.
        AppManager.setUserInfo(null);
        row(chaozhi, 3).findViewById(R.id.dianzan_layout).performClick();
        row(goods, 0).findViewById(R.id.dianzan_layout).performClick();
        settle();
        assertLike(row(chaozhi, 3), false, "0");
        assertLike(row(goods, 0), true, "1");
    }

    @Test
    public void aLateLoadMoreAfterARefreshIsDroppedAndAFailedOneIsAskedAgain() throws Exception {
        MainActivity main = home();
        SwipeRecyclerView chaozhi = tab(main, 0);
        waitFor(rows(chaozhi, 10));
        click(main, R.id.home_search);
        SearchActivity search = (SearchActivity) next(main);
        search(search, "好价");
        SwipeRecyclerView goods = (SwipeRecyclerView) results(search).findViewById(R.id.recycler);
        waitFor(rows(goods, 10));
        settle();
        for (SwipeRecyclerView list : Arrays.asList(chaozhi, goods)) {
            String top = text(row(list, 0), R.id.desc);
            // Page 2 is on its way when a pull fails: page 2 does not become the list.
            loadMore(list);
            offline();
            // The pull fails offline while the page-2 request may still be pending.
            pull(list);
            settle();
            assertEquals(top, text(row(list, 0), R.id.desc));
            // A load-more that fails is asked for again by the next one.
            loadMore(list);
            settle();
            online();
            // Back online, the next load asks again for the page that failed.
            loadMore(list);
            // 13 products in the home list. The "好价" search fills two full pages of 20.
            waitFor(rows(list, list == chaozhi ? 13 : 20));
        }
    }

    /** The end of the list asks for the next page; its reply is not let in yet. */
    static void loadMore(SwipeRecyclerView list) throws Exception {
        // onLoadListener is private in SwipeRecyclerView. Calling onLoadMore directly starts the
        // next page request without any scroll.
        Field listener = SwipeRecyclerView.class.getDeclaredField("onLoadListener");
        listener.setAccessible(true);
        ((SwipeRecyclerView.OnLoadListener) listener.get(list)).onLoadMore();
    }

    /** Takes a product down on the server. */
    @SuppressWarnings("unchecked")
    private void drop(int prodId) throws Exception {
        // The server's private tables map is reached by reflection. The removal runs under the
        // server's monitor so that it does not interleave with other code holding that lock.
        Field tables = server.getClass().getDeclaredField("tables");
        tables.setAccessible(true);
        synchronized (server) {
            ((Map<String, List<Map<String, Object>>>) tables.get(server)).get("products").removeIf(p -> p.get("prod_id").equals(prodId));
        }
    }

    @Test
    public void quickLikesOnTwoRowsEachCountOnceAndARefusedLikeChangesNothing() throws Exception {
        MainActivity main = home();
        SwipeRecyclerView haojia = tab(main, 1);
        waitFor(rows(haojia, 10));
        SwipeRecyclerView discuss = tab(main, 2);
        waitFor(rows(discuss, 10));
        click(main, R.id.home_search);
        SearchActivity search = (SearchActivity) next(main);
        choose(search, R.id.class_articile);
        search(search, "？");
        SwipeRecyclerView found = (SwipeRecyclerView) results(search).findViewById(R.id.recycler);
        // Eight articles match the "？" keyword.
        waitFor(rows(found, 8));
        List<SwipeRecyclerView> lists = Arrays.asList(haojia, discuss, found);
        for (SwipeRecyclerView list : lists) {
            // Both rows are bound before either click, so each click uses a holder taken before
            // any reply.
            View second = row(list, 2), first = row(list, 1);
            first.findViewById(R.id.dianzan_layout).performClick();
            second.findViewById(R.id.dianzan_layout).performClick();
            // Waits on row 2, whose click went last, then settles so that row 1's reply is also
            // in.
            waitFor(liked(list, 2, true));
            settle();
            // Each like counts once: both counts go from 0 to 1.
            assertLike(row(list, 1), true, "1");
            assertLike(row(list, 2), true, "1");
        }
        // An expired login: the server answers each like with an error state.
        View[] refused = {row(haojia, 3), row(discuss, 3), row(found, 3)};
        // With a token the server does not know, it answers each like with an error state, and the
        // rows stay unliked at 0.
        AppManager.setToken("expired");
        for (View row : refused) {
            row.findViewById(R.id.dianzan_layout).performClick();
        }
        settle();
        for (SwipeRecyclerView list : lists) {
            assertLike(row(list, 3), false, "0");
        }
    }

    @Test
    public void articleResultsRebuiltWithoutAKeywordStopTheSpinner() throws Exception {
        // A controller is kept so that the same activity can be recreated below.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        choose(controller.get(), R.id.class_articile);
        search(controller.get(), "推荐");
        // Turning the screen rebuilds the results fragment, which has no keyword to ask for.
        controller.recreate();
        settle();
        View results = results(controller.get());
        // The rebuilt fragment must not leave the refresh spinner running.
        assertFalse(((SwipeRecyclerView) results.findViewById(R.id.recycler)).getSwipeRefreshLayout().isRefreshing());
    }

    @Test
    public void mainKeepsOneFragmentPerTabWhenRecreated() throws Exception {
        login("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.mine_ll);
        // recreate restores the fragments, and the tab click must reuse them rather than add new
        // ones.
        MainActivity main = controller.recreate().get();
        click(main, R.id.mine_ll);
        settle();
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        // Two fragments: the home fragment and MineFragment, with no duplicates after the restore.
        assertEquals(2, tabs.size());
        for (Fragment f : tabs) {
            // Only MineFragment is shown. Every other fragment is hidden.
            assertEquals(f instanceof MineFragment, !f.isHidden());
        }
    }
}
