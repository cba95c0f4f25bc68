package com.rendavik;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.rendavik.activity.MainActivity;
import com.rendavik.activity.SmallVideoInfoActivity;
import com.rendavik.activity.search.SearchActivity;
import com.rendavik.bean.ZuJiInfo;
import com.rendavik.fragment.SmallVideoFragment;
import com.rendavik.fragment.SmallVideoSearchFragment;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.widget.SwipeRecyclerView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video feed of the home screen, a single video (SmallVideoInfoActivity) and the comment popup of a
 * searched video (SmallVideoSearchFragment).
 * Seeds: videos 1..3 (newest first: 3 "扫地机器人实测" of 路人甲, liked by users 1 and 2, with two top-level
 * comments), user 1 is 好价小编.
 */
public class VideoTest extends ServerTest {

    @Test
    public void feedShowsOneVideoAPageLoadsTheNextPlaysLikesAndRecordsFootprints() throws Exception {
        login("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView feed = openFeed(main);
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
        assertEquals("扫地机器人实测", text(feed, 0, R.id.video_content));
        assertEquals("路人甲", text(feed, 0, R.id.user_name));
        assertEquals("2", text(feed, 0, R.id.zan_num));

        // Tapping the video plays it, a second tap pauses it.
        VideoView video = view(feed, 0, R.id.video_view);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/media/video3.mp4"));
        video.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, view(feed, 0, R.id.play).getVisibility());
        assertEquals(View.GONE, view(feed, 0, R.id.img_thumb).getVisibility());
        video.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, view(feed, 0, R.id.play).getVisibility());

        // Liked already by user 1: a tap unlikes, the next likes again; the server keeps it. Only the like
        // views change: a rebind of every row would set the playing video again.
        final int[] rebinds = {0};
        feed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebinds[0]++;
            }
        });
        view(feed, 0, R.id.zan).performClick();
        waitFor(() -> text(feed, 0, R.id.zan_num).equals("1"));
        assertEquals(R.mipmap.zan_video, icon(view(feed, 0, R.id.zan)));
        assertEquals(0, likes(1, 3, 0));
        view(feed, 0, R.id.zan).performClick();
        waitFor(() -> text(feed, 0, R.id.zan_num).equals("2"));
        assertEquals(R.mipmap.zan_video_press, icon(view(feed, 0, R.id.zan)));
        assertEquals(1, likes(1, 3, 0));
        // Removed meanwhile on another device: the server refuses the unlike and the row stays as it was.
        send(cb -> OkHttpRequest.getInstance().removeCollection("/collection/remove", 1, 3, 1, 0, cb));
        view(feed, 0, R.id.zan).performClick();
        settle();
        assertEquals("2", text(feed, 0, R.id.zan_num));
        assertEquals(R.mipmap.zan_video_press, icon(view(feed, 0, R.id.zan)));
        assertEquals(0, rebinds[0]);

        // Reaching the last loaded video loads the next page (one video each), until none is left.
        assertEquals(1, feed.getAdapter().getItemCount());
        swipeUp(feed);
        waitFor(() -> feed.getAdapter().getItemCount() == 2);
        swipeUp(feed);
        waitFor(() -> feed.getAdapter().getItemCount() == 3);
        assertEquals("三分钟做一杯手冲咖啡", text(feed, 1, R.id.video_content));
        swipeUp(feed);
        swipeUp(feed);
        settle();
        assertEquals(3, feed.getAdapter().getItemCount());
        assertEquals("开箱：新买的降噪耳机", text(feed, 2, R.id.video_content));

        // Back two videos and up one, to a video shown before: playing it and leaving the tab pauses that video.
        drag(feed, 0.2f, 0.8f);
        drag(feed, 0.2f, 0.8f);
        swipeUp(feed);
        VideoView second = view(feed, 1, R.id.video_view);
        second.performClick();
        assertTrue(second.isPlaying());
        ((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(2).select();
        settle();
        assertFalse(second.isPlaying());

        // Each loaded video is a footprint of today, once per video even when the feed is opened again.
        openFeed(start(MainActivity.class, new Intent()));
        settle();
        List<ZuJiInfo> footprints = DataSupport.where("class_id = ?", "1").order("zujiId").find(ZuJiInfo.class);
        assertEquals(3, footprints.size());
        assertEquals(1, footprints.get(0).getZujiId());
        assertEquals("扫地机器人实测", footprints.get(2).getContent());
        assertEquals("路人甲", footprints.get(2).getName());
    }

    @Test
    public void commentPopupPagesWritesRepliesLikesAndTheShareReachesTheServer() throws Exception {
        login("13800000001");
        comment(2, "咖啡看着就香");
        for (int i = 1; i <= 9; i++) {
            comment(3, "第" + i + "条");
        }
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView feed = openFeed(main);
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
        assertEquals("12", text(feed, 0, R.id.comment_num));

        // The popup lists the video's comments, 10 a page, newest first.
        view(feed, 0, R.id.comment).performClick();
        PopupWindow pop = popup();
        View layout = pop.getContentView();
        RecyclerView comments = ((SwipeRecyclerView) layout.findViewById(R.id.douyin_pinglun_listview)).getRecyclerView();
        assertTrue(pop.isShowing());
        assertEquals("12", ((TextView) layout.findViewById(R.id.comment_num)).getText().toString());
        waitFor(() -> comments.getAdapter().getItemCount() == 10);
        assertEquals("第9条", text(comments, 0, R.id.comment_content));

        // Done on the input writes a top-level comment; the list reloads with it on top.
        EditText input = layout.findViewById(R.id.input_textview);
        input.setText("拍得真好");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> text(comments, 0, R.id.comment_content).equals("拍得真好"));
        Map<String, Object> last = lastComment();
        assertEquals(1, num(last, "class_id"));
        assertEquals(3, num(last, "relation_id"));
        assertEquals(0, num(last, "parent_comment_id"));

        // Tapping a comment's text makes the next one a reply to it; after that comments are top-level again.
        int target = num(lastComment(), "com_id") - 1;
        view(comments, 1, R.id.comment_content).performClick();
        assertEquals("回复 好价小编", input.getHint().toString());
        input.setText("补充一句");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> num(lastComment(), "parent_comment_id") == target);
        waitFor(() -> input.getHint().toString().equals("说说你的看法"));
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        input.setText("再来一条");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "再来一条".equals(lastComment().get("com_content")));
        assertEquals(0, num(lastComment(), "parent_comment_id"));

        // Liking a comment raises its count and keeps the like on the server.
        waitFor(() -> text(comments, 0, R.id.comment_content).equals("再来一条"));
        view(comments, 0, R.id.search_detail_zan_icon).performClick();
        waitFor(() -> text(comments, 0, R.id.zanCount).equals("1"));
        assertEquals(R.mipmap.zan_press, icon(view(comments, 0, R.id.search_detail_zan_icon)));
        assertEquals(1, likes(1, 3, num(lastComment(), "com_id")));

        // The end of the list loads the next page (asked again after a lost one), which is short: no more
        // loading after it.
        lostPageAndComment(comments, input, 13);
        swipeToEnd(comments);
        settle();
        assertEquals(13, comments.getAdapter().getItemCount());
        view(comments, 0, R.id.comment_content).performClick();
        layout.findViewById(R.id.pop_dimiss).performClick();
        assertFalse(pop.isShowing());

        // Share: the popup dims the screen; WeChat friends asks the server for the link (counted), then closes.
        view(feed, 0, R.id.share).performClick();
        PopupWindow share = popup();
        assertNotSame(pop, share);
        assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0);
        share.getContentView().findViewById(R.id.wechat_friend).performClick();
        assertFalse(share.isShowing());
        assertEquals(1f, main.getWindow().getAttributes().alpha, 0);
        waitFor(() -> num(server.rows("videos").get(2), "share_num") == 1);

        // The next video's popup shows its own comments from the first page, likes them on that video, and
        // the reply chosen before closing is not carried over to it.
        swipeUp(feed);
        swipeUp(feed);
        waitFor(() -> feed.getAdapter().getItemCount() == 3);
        view(feed, 1, R.id.comment).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("咖啡看着就香", text(comments, 0, R.id.comment_content));
        view(comments, 0, R.id.search_detail_zan_icon).performClick();
        waitFor(() -> text(comments, 0, R.id.zanCount).equals("1"));
        assertEquals(1, likes(1, 2, num(server.rows("comments").stream().filter(c -> c.get("com_content").equals("咖啡看着就香"))
                .findFirst().get(), "com_id")));
        assertEquals("说说你的看法", input.getHint().toString());
        input.setText("求配方");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "求配方".equals(lastComment().get("com_content")));
        assertEquals(2, num(lastComment(), "relation_id"));
        assertEquals(0, num(lastComment(), "parent_comment_id"));
    }

    @Test
    public void aVideoOpenedByIdShowsThatVideoWithItsLikeCommentAndShare() throws Exception {
        login("13800000002");
        SmallVideoInfoActivity activity = start(SmallVideoInfoActivity.class,
                new Intent().setClassName("com.rendavik", SmallVideoInfoActivity.class.getName()).putExtra("video_id", 1L));
        RecyclerView video = activity.findViewById(R.id.recycler);
        waitFor(() -> video.getAdapter().getItemCount() == 1);
        assertEquals("开箱：新买的降噪耳机", text(video, 0, R.id.video_content));
        assertEquals("好价小编", text(video, 0, R.id.user_name));

        view(video, 0, R.id.zan).performClick();
        waitFor(() -> text(video, 0, R.id.zan_num).equals("1"));
        assertEquals(1, num(server.rows("videos").get(0), "collection_num"));

        view(video, 0, R.id.comment).performClick();
        // The popup's first page comes back before the comment is typed, as it does for a user.
        settle();
        View layout = popup().getContentView();
        EditText input = layout.findViewById(R.id.input_textview);
        input.setText("第一条评论");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView comments = ((SwipeRecyclerView) layout.findViewById(R.id.douyin_pinglun_listview)).getRecyclerView();
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("第一条评论", text(comments, 0, R.id.comment_content));
        Map<String, Object> last = lastComment();
        assertEquals(1, num(last, "relation_id"));
        assertEquals(2, num(last, "user_id"));
        layout.findViewById(R.id.pop_dimiss).performClick();

        view(video, 0, R.id.share).performClick();
        popup().getContentView().findViewById(R.id.wechat_cicle).performClick();
        waitFor(() -> num(server.rows("videos").get(0), "share_num") == 1);
    }

    @Test
    public void aVideoOpenedByIdRetriesALostPageKeepsALostCommentOrShareAndStartsTheNextVideoAfresh() throws Exception {
        login("13800000002");
        comment(2, "咖啡看着就香");
        for (int i = 1; i <= 11; i++) {
            comment(1, "第" + i + "条");
        }
        SmallVideoInfoActivity activity = start(SmallVideoInfoActivity.class,
                new Intent().setClassName("com.rendavik", SmallVideoInfoActivity.class.getName()).putExtra("video_id", 1L));
        RecyclerView video = activity.findViewById(R.id.recycler);
        waitFor(() -> video.getAdapter().getItemCount() == 1);
        view(video, 0, R.id.comment).performClick();
        View layout = popup().getContentView();
        RecyclerView comments = ((SwipeRecyclerView) layout.findViewById(R.id.douyin_pinglun_listview)).getRecyclerView();
        EditText input = layout.findViewById(R.id.input_textview);
        waitFor(() -> comments.getAdapter().getItemCount() == 10);
        lostPageAndComment(comments, input, 11);

        // The next video's comments start at its first page, and the reply chosen before closing is not carried over.
        view(comments, 0, R.id.comment_content).performClick();
        layout.findViewById(R.id.pop_dimiss).performClick();
        swipeUp(video);
        waitFor(() -> video.getAdapter().getItemCount() == 2);
        view(video, 1, R.id.comment).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        assertEquals("咖啡看着就香", text(comments, 0, R.id.comment_content));
        assertEquals("说说你的看法", input.getHint().toString());
        input.setText("求配方");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "求配方".equals(lastComment().get("com_content")));
        assertEquals(0, num(lastComment(), "parent_comment_id"));
        layout.findViewById(R.id.pop_dimiss).performClick();

        // A share lost on the network is told.
        offline();
        view(video, 1, R.id.share).performClick();
        popup().getContentView().findViewById(R.id.wechat_friend).performClick();
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSearchedVideoWhoseCommentsOpenIsTheFootprintAndALostPageOrCommentIsNotLost() throws Exception {
        login("13800000001");
        for (int i = 1; i <= 11; i++) {
            comment(1, "第" + i + "条");
        }
        SearchActivity search = start(SearchActivity.class, new Intent());
        search.findViewById(R.id.articile_ll).performClick();
        popup().getContentView().findViewById(R.id.class_video).performClick();
        EditText box = search.findViewById(R.id.search);
        box.setText("机");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        RecyclerView videos = search.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SmallVideoSearchFragment).findFirst().get().getView().findViewById(R.id.recycler);
        waitFor(() -> videos.getAdapter().getItemCount() == 1);
        swipeUp(videos);
        waitFor(() -> videos.getAdapter().getItemCount() == 2);
        swipeUp(videos);

        // The second result's comments open: that video is today's footprint.
        view(videos, 1, R.id.comment).performClick();
        View layout = popup().getContentView();
        RecyclerView comments = ((SwipeRecyclerView) layout.findViewById(R.id.douyin_pinglun_listview)).getRecyclerView();
        waitFor(() -> comments.getAdapter().getItemCount() == 10);
        List<ZuJiInfo> footprints = DataSupport.where("class_id = ?", "1").find(ZuJiInfo.class);
        assertEquals(1, footprints.size());
        assertEquals(1, footprints.get(0).getZujiId());
        EditText input = layout.findViewById(R.id.input_textview);
        lostPageAndComment(comments, input, 11);

        // Another result's comments do not reply to the comment chosen before closing.
        view(comments, 0, R.id.comment_content).performClick();
        layout.findViewById(R.id.pop_dimiss).performClick();
        view(videos, 0, R.id.comment).performClick();
        assertEquals("说说你的看法", input.getHint().toString());
    }

    // ------------------------------------------------------------------ helpers

    /** Offline, a load-more and a comment fail: the comment is told and kept; online, the same page is asked again. */
    private void lostPageAndComment(RecyclerView comments, EditText input, int all) throws Exception {
        offline();
        swipeToEnd(comments);
        input.setText("没发出去");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没发出去", input.getText().toString());
        online();
        swipeToEnd(comments);
        waitFor(() -> comments.getAdapter().getItemCount() == all);
    }

    private static void comment(long videoId, String text) throws Exception {
        send(cb -> OkHttpRequest.getInstance().addVideoComment("/video/addComment", 1, videoId, 0, text, cb));
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private Map<String, Object> lastComment() {
        List<Map<String, Object>> rows = server.rows("comments");
        return rows.get(rows.size() - 1);
    }

    /** MainActivity's home tab -> the video tab (SmallVideoFragment); its pager list. */
    private static RecyclerView openFeed(MainActivity main) throws Exception {
        TabLayout tabs = main.findViewById(R.id.home_tab);
        tabs.getTabAt(3).select();
        settle();
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof SmallVideoFragment) {
                return f.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no video tab");
    }

    /** A finger drags the list up by most of its height and lets go. */
    static void swipeUp(View list) throws Exception {
        drag(list, 0.8f, 0.2f);
    }

    /** A finger drags from one height (a fraction of the view's) to another and lets go; the looper runs on. */
    private static void drag(View view, float from, float to) throws Exception {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() * from;
        float step = view.getHeight() * (to - from) / 10;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Swipes up until the last row shows (at least once): the list loads more if it may. */
    static void swipeToEnd(RecyclerView list) throws Exception {
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        int i = 0;
        do {
            swipeUp(list);
        } while (manager.findLastVisibleItemPosition() < list.getAdapter().getItemCount() - 1 && ++i < 20);
    }

    /** The view of a row (scrolled into sight if needed). */
    static <T extends View> T view(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertTrue("no row " + position, holder != null);
        return holder.itemView.findViewById(id);
    }

    static String text(RecyclerView list, int position, int id) {
        return ((TextView) view(list, position, id)).getText().toString();
    }

    static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** How many likes the server keeps for user 1 on that item (comment 0) or comment. */
    private int likes(int classId, int relationId, int commentId) {
        int n = 0;
        for (Map<String, Object> row : server.rows("collections")) {
            if (num(row, "user_id") == 1 && num(row, "class_id") == classId && num(row, "relation_id") == relationId
                    && num(row, "relation_comment_id") == commentId) {
                n++;
            }
        }
        return n;
    }

    static int num(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).intValue();
    }
}
