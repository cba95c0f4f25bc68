/*
 * Drives the product and article detail screens and the replies screen under Robolectric against
 * the server that ServerTest provides. Each test logs a user in and reaches a detail screen from a
 * home list row, a footprint or a liked item. It then taps views and checks three places: the
 * rendered rows, the rows the server stored, and the LitePal footprint tables. The fields main and
 * chaozhi are filled by open() and read later to confirm that the home list row follows changes
 * made in the detail, so rowLikes and the chaozhi checks need open() to run first. Requests finish
 * asynchronously, so the tests wait with polling Callables, and offline() and online() bracket
 * each failure case.
 */
package com.rendavik;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rendavik.activity.CommentListActivity;
import com.rendavik.activity.DetialActivity;
import com.rendavik.activity.MainActivity;
import com.rendavik.activity.setting.ReportAnswerActivity;
import com.rendavik.bean.MineZan;
import com.rendavik.bean.Photo;
import com.rendavik.bean.ZuJi;
import com.rendavik.bean.ZuJiInfo;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.widget.SwipeRecyclerView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.rendavik.BrowseTest.finishing;
import static com.rendavik.BrowseTest.icon;
import static com.rendavik.BrowseTest.items;
import static com.rendavik.BrowseTest.latestPopup;
import static com.rendavik.BrowseTest.loadMore;
import static com.rendavik.BrowseTest.row;
import static com.rendavik.BrowseTest.rows;
import static com.rendavik.BrowseTest.scrollToEnd;
import static com.rendavik.BrowseTest.tab;
import static com.rendavik.BrowseTest.text;
import static com.rendavik.BrowseTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The detail screen (DetialActivity) and the replies screen (CommentListActivity) opened from a list row. */
public class DetailTest extends ServerTest {
    /**
     * Home activity of the current test, set by open() or directly by the article test before
     * tab() reads it.
     */
    private MainActivity main;
    /**
     * First home tab (超值) list, set only by open(); rowLikes and the list-row count checks read
     * row 0 of it, which is product 13.
     */
    private SwipeRecyclerView chaozhi;

    /**
     * Nine comments posted here plus two seeded ones make eleven at the top level, which needs two
     * pages of ten. This exercises paging, a dropped late page, failure toasts and the footprint
     * written on back.
     */
    @Test
    public void detailShowsItemPhotosPagedCommentsAndRecordsAFootprint() throws Exception {
        login("13800000001");
        for (int i = 1; i <= 9; i++) {
            // Parent 0 posts a top-level comment on product 13; the last one posted, 评论9, is the
            // newest and so is shown first.
            comment(13, 0, "评论" + i);
        }
        DetialActivity detail = open();
        assertEquals("好价小编", text(detail.getWindow().getDecorView(), R.id.base_title));
        SwipeRecyclerView list = detail.findViewById(R.id.detail_swipe);
        // Row 0 of the detail list is the item header; comment rows start at row 1.
        View head = row(list, 0);
        assertTrue(text(head, R.id.desc).startsWith("【超值】膳魔师 保温杯"));
        assertEquals("15", text(head, R.id.comment_num));

        // The second photo opens the preview on that photo.
        ViewGroup photos = head.findViewById(R.id.gridview);
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(1).performClick();
        // next(detail) returns the activity started by the photo click, the preview whose pager
        // holds both photos and starts on index 1, the tapped one.
        ViewPager pager = next(detail).findViewById(R.id.image_viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Comments: 11 at the top level, newest first, in pages of 10.
        waitFor(rows(list, 10));
        // Newest first, so row 1 holds 评论9, the last of the nine posted above.
        assertEquals("评论9", text(row(list, 1), R.id.comment_content));
        // A refresh (here one that fails) while page 2 is on its way drops the late page instead of showing it alone.
        loadMore(list);
        offline();
        pull(list);
        settle();
        assertEquals(10, items(list));
        // A failed load-more or comment says so; the next load-more asks for page 2 again.
        scrollToEnd(list);
        // Still offline, so both the load-more from scrollToEnd and this comment fail; the comment
        // failure surfaces as the 评论失败 toast.
        click(detail, R.id.detail_pinglun_layout);
        EditText input = detail.findViewById(R.id.input_text);
        input.setText("看起来不错");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        online();
        row(list, 0);
        scrollToEnd(list);
        // Back online, the repeated load-more fetches page 2 again, bringing the total to 11
        // comments.
        waitFor(rows(list, 11));
        // Row 11 is the eleventh and oldest comment, one of the seeded pair.
        assertEquals("这个价格真不错，已下单。", text(row(list, 11), R.id.comment_content));

        // Writing a comment reloads page 1 with it on top and raises the count, here and on the list row.
        click(detail, R.id.detail_pinglun_layout);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.inuput_layout).getVisibility());
        input.setText("看起来不错");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The successful comment reloads page 1, so the list drops back to ten rows with the new
        // comment at row 1.
        waitFor(rows(list, 10));
        assertEquals("看起来不错", text(row(list, 1), R.id.comment_content));
        // The header count goes from 15 to 16, and the home list row's pinglun field shows the
        // same value.
        assertEquals("16", text(row(list, 0), R.id.comment_num));
        assertEquals("16", text(row(chaozhi, 0), R.id.pinglun));

        // Share from the detail: the server counts it and the list row shows the new count.
        click(detail, R.id.share_layout);
        // latestPopup() gives the share popup opened by the click; choosing a target must dismiss
        // it.
        PopupWindow pop = latestPopup();
        pop.getContentView().findViewById(R.id.wechat_friend).performClick();
        assertFalse(pop.isShowing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(row(chaozhi, 0), R.id.zhuanfa).equals("1");
            }
        });
        // The server row at index 12 of products is the one for product 13 opened here; its
        // share_num must have gone from 0 to 1.
        assertEquals(1, server.rows("products").get(12).get("share_num"));

        // Back records the footprint: the day, the item and its photos.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // class_id 0 marks a product footprint; exactly one ZuJiInfo must exist for item 13,
        // carrying the updated count 16.
        List<ZuJiInfo> visits = DataSupport.where("class_id = ? and zujiId = ?", "0", "13").find(ZuJiInfo.class);
        assertEquals(1, visits.size());
        assertEquals("好价小编", visits.get(0).getName());
        assertEquals(16, visits.get(0).getComment_num());
        // One ZuJi row for the day and two Photo rows keyed by photoId 13, matching the two photos
        // in the header grid.
        assertEquals(1, DataSupport.where().find(ZuJi.class).size());
        assertEquals(2, DataSupport.where("photoId = ?", "13").find(Photo.class).size());
    }

    /**
     * Covers the per-comment dialog (copy, reply, report) and the like toggles for a comment and
     * for the item, checking both the screen and the server counts.
     */
    @Test
    public void commentsOfferReplyCopyReportAndLikes() throws Exception {
        login("13800000001");
        DetialActivity detail = open();
        SwipeRecyclerView list = detail.findViewById(R.id.detail_swipe);
        waitFor(rows(list, 2));

        // Copy puts the tapped comment on the clipboard.
        row(list, 2).findViewById(R.id.item_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.copy_id).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("这个价格真不错，已下单。", clipboard(detail));

        // A reply appears under its comment; the count of the item is for comments only.
        row(list, 1).findViewById(R.id.item_layout).performClick();
        dialog.findViewById(R.id.reply_id).performClick();
        EditText input = detail.findViewById(R.id.input_text);
        // The reply hint names the author of the tapped comment, 路人甲.
        assertEquals("回复 路人甲:", input.getHint().toString());
        input.setText("下次有好价通知你");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return replies(row(list, 1)) == 1;
            }
        });
        ListView replies = row(list, 1).findViewById(R.id.child_comment_list);
        assertEquals("好价小编:下次有好价通知你", text(replies.getAdapter().getView(0, null, replies), R.id.child_comment_textview));
        // The newest stored comment must point to parent 6, the id of 路人甲's comment at row 1.
        assertEquals(6, server.rows("comments").get(server.rows("comments").size() - 1).get("parent_comment_id"));

        // Report a comment: nothing is sent without a reason.
        row(list, 1).findViewById(R.id.item_layout).performClick();
        dialog.findViewById(R.id.comment_id).performClick();
        Activity report = next(detail);
        assertTrue(report instanceof ReportAnswerActivity);
        assertEquals("举报路人甲的评论:", text(report.getWindow().getDecorView(), R.id.title));
        // With no reason selected, report sends nothing; settle() lets any request finish before
        // the reports table is checked empty.
        click(report, R.id.report);
        settle();
        assertTrue(server.rows("reports").isEmpty());
        report.findViewById(R.id.bt4).performClick();
        click(report, R.id.report);
        waitFor(finishing(report));
        Map<String, Object> r = server.rows("reports").get(0);
        // In order: reporter user 1, reported user 3, comment 6, type 4 from the bt4 choice, and
        // class_id 1.
        assertEquals(Arrays.asList(1, 3, 6, 4, 1), Arrays.asList(r.get("report_user_id"), r.get("beReport_user_id"),
                r.get("current_report_content_id"), r.get("report_type"), r.get("class_id")));

        // Like and unlike a comment (seeded with one like of another user).
        row(list, 2).findViewById(R.id.search_detail_zan_icon).performClick();
        // The comment at row 2 starts with one like from another user, so liking shows 2 and
        // unliking returns to 1; its server row is index 0 of comments.
        waitFor(commentLikes(list, 2, "2"));
        assertEquals(R.mipmap.zan_press, icon(row(list, 2), R.id.search_detail_zan_icon));
        assertEquals(2, server.rows("comments").get(0).get("collection_num"));
        row(list, 2).findViewById(R.id.search_detail_zan_icon).performClick();
        waitFor(commentLikes(list, 2, "1"));
        assertEquals(R.mipmap.zan, icon(row(list, 2), R.id.search_detail_zan_icon));

        // Like and unlike the item; the list row follows.
        click(detail, R.id.detail_dian_zan_layout);
        // The item goes from 1 like to 2 and back to 1; both the detail icon and the home row's
        // zan field follow each step.
        waitFor(rowLikes("2"));
        assertEquals(R.mipmap.zan_press, icon(detail.getWindow().getDecorView(), R.id.detail_zan_icon));
        assertEquals(R.mipmap.zan_press, icon(row(chaozhi, 0), R.id.zan_icon));
        click(detail, R.id.detail_dian_zan_layout);
        waitFor(rowLikes("1"));
        assertEquals(R.mipmap.zan, icon(detail.getWindow().getDecorView(), R.id.detail_zan_icon));
        assertEquals(1, server.rows("products").get(12).get("collection_num"));
    }

    /**
     * The row at 2 shows 3 of its 4 replies inline, and its 共4条回复> link opens the full thread.
     * That screen replies, copies, reports and pages ten at a time.
     */
    @Test
    public void allRepliesPageAndCanBeRepliedToCopiedAndReported() throws Exception {
        login("13800000001");
        DetialActivity detail = open();
        SwipeRecyclerView list = detail.findViewById(R.id.detail_swipe);
        waitFor(rows(list, 2));
        View more = row(list, 2).findViewById(R.id.replyCount);
        assertEquals("共4条回复>", ((android.widget.TextView) more).getText().toString());
        assertEquals(3, replies(row(list, 2)));
        more.performClick();
        CommentListActivity thread = (CommentListActivity) next(detail);
        assertEquals("4条回复", text(thread.getWindow().getDecorView(), R.id.base_title));
        final SwipeRecyclerView all = thread.findViewById(R.id.child_comment_list);
        // The thread lists replies oldest first, so row 0 is the first reply and new replies land
        // at the end.
        waitFor(rows(all, 4));
        assertEquals("谢谢支持！", text(row(all, 0), R.id.comment_content));

        // Reply to a reply: it is stored under it and the list shows it.
        row(all, 0).findViewById(R.id.item2_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.reply_id).performClick();
        EditText input = thread.findViewById(R.id.input_text);
        assertEquals("回复 好价小编", input.getHint().toString());
        input.setText("不客气");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(rows(all, 5));
        assertEquals("不客气", text(row(all, 4), R.id.comment_content));
        // A reply to a reply is stored with parent 2, the id of the reply at row 0, and appears as
        // row 4.
        assertEquals(2, server.rows("comments").get(server.rows("comments").size() - 1).get("parent_comment_id"));

        row(all, 3).findViewById(R.id.item2_layout).performClick();
        dialog.findViewById(R.id.copy_id).performClick();
        assertEquals("质量怎么样？", clipboard(thread));

        row(all, 3).findViewById(R.id.item2_layout).performClick();
        dialog.findViewById(R.id.comment_id).performClick();
        Activity report = next(thread);
        report.findViewById(R.id.bt1).performClick();
        click(report, R.id.report);
        waitFor(finishing(report));
        // Reporting the reply at row 3 records content id 5 as the reported reply.
        assertEquals(5, server.rows("reports").get(0).get("current_report_content_id"));

        // Twelve replies: page 1 shows ten, the end of the list loads the rest.
        for (int i = 1; i <= 7; i++) {
            // Parent 1 puts these under the thread's top comment: 4 existing, plus 1 added above,
            // plus 7 gives 12 replies.
            comment(13, 1, "回复" + i);
        }
        // Pulling reloads page 1, so only ten of the twelve rows show.
        pull(all);
        waitFor(rows(all, 10));
        // A failed load-more or reply says so; the next load-more asks for page 2 again.
        offline();
        scrollToEnd(all);
        input.setText("还有货吗");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
        online();
        row(all, 0);
        scrollToEnd(all);
        // Back online, load-more fetches page 2 again and brings the list to all twelve, with 回复7,
        // the last posted, at row 11.
        waitFor(rows(all, 12));
        assertEquals("回复7", text(row(all, 11), R.id.comment_content));

        // After the copy and report of a reply, plain text goes under the parent; the list reloads from page 1.
        input.setText("还有货吗");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(rows(all, 10));
        assertEquals(1, server.rows("comments").get(server.rows("comments").size() - 1).get("parent_comment_id"));
        row(all, 0);
        scrollToEnd(all);
        waitFor(rows(all, 13));
        assertEquals("还有货吗", text(row(all, 12), R.id.comment_content));
    }

    /**
     * Detail screens opened from a footprint (zuJiInfo extra) and from a liked item (MineZan
     * extra) still like, comment and share against item 13.
     */
    @Test
    public void aFootprintOrALikedItemOpensADetailThatLikesCountsAndShares() throws Exception {
        login("13800000001");
        ZuJiInfo visit = new ZuJiInfo();
        visit.setZujiId(13);
        visit.setComment_num(15);
        // An empty photo list is given so the detail has a list to read; the footprint's comment
        // count of 15 is what the header starts from.
        visit.setPhotoList(new ArrayList<Photo>());
        DetialActivity detail = start(DetialActivity.class, new Intent().putExtra("zuJiInfo", visit));
        final View decor = detail.getWindow().getDecorView();
        // A footprint keeps no like state: the first tap likes, the second unlikes.
        click(detail, R.id.detail_dian_zan_layout);
        waitFor(() -> icon(decor, R.id.detail_zan_icon) == R.mipmap.zan_press);
        click(detail, R.id.detail_dian_zan_layout);
        waitFor(() -> icon(decor, R.id.detail_zan_icon) == R.mipmap.zan);
        // After a like and an unlike the server's collection_num is back at its seeded 1.
        assertEquals(1, server.rows("products").get(12).get("collection_num"));
        // A comment raises the header count.
        click(detail, R.id.detail_pinglun_layout);
        EditText input = detail.findViewById(R.id.input_text);
        input.setText("又来看了");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        SwipeRecyclerView list = detail.findViewById(R.id.detail_swipe);
        // Two seeded comments plus the new one make three rows, and the header count moves from 15
        // to 16.
        waitFor(rows(list, 3));
        assertEquals("16", text(row(list, 0), R.id.comment_num));

        // From my likes, share asks for the URL of that item, which the server counts.
        MineZan zan = new MineZan();
        zan.setRelation_id(13);
        zan.setContent_url(new ArrayList<String>());
        // start() replaces the detail with a new one built from the MineZan extra; sharing it must
        // raise product 13's share_num from 0 to 1.
        detail = start(DetialActivity.class, new Intent().putExtra("MineZan", zan));
        click(detail, R.id.share_layout);
        latestPopup().getContentView().findViewById(R.id.wechat_friend).performClick();
        waitFor(() -> Integer.valueOf(1).equals(server.rows("products").get(12).get("share_num")));
    }

    /**
     * Opens the first article from the third home tab; that detail shows its own comments, rejects
     * an empty comment, removes this user's seeded like and is recorded on back.
     */
    @Test
    public void anArticleDetailCommentsLikesAndIsRecorded() throws Exception {
        login("13800000001");
        main = start(MainActivity.class, null);
        SwipeRecyclerView discuss = tab(main, 2);
        waitFor(rows(discuss, 10));
        row(discuss, 0).findViewById(R.id.item_layout).performClick();
        DetialActivity detail = (DetialActivity) next(main);
        final SwipeRecyclerView list = detail.findViewById(R.id.detail_swipe);
        waitFor(rows(list, 1));
        assertEquals("我最近在看《置身事内》，推荐。", text(row(list, 1), R.id.comment_content));
        assertEquals(1, replies(row(list, 1)));
        // The header count 2 covers one comment and its one reply.
        assertEquals("2", text(row(list, 0), R.id.comment_num));

        // An empty comment is refused by the server: nothing is stored and the count stays.
        EditText input = detail.findViewById(R.id.input_text);
        click(detail, R.id.detail_pinglun_layout);
        // No text is set, so this sends an empty comment; the comments table stays at 11 rows and
        // the header stays at 2.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(11, server.rows("comments").size());
        assertEquals("2", text(row(list, 0), R.id.comment_num));
        click(detail, R.id.detail_pinglun_layout);
        input.setText("这本我也看过");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(rows(list, 2));
        assertEquals("这本我也看过", text(row(list, 1), R.id.comment_content));
        // One more comment raises the count from 2 to 3, and the discuss tab's row shows 3 too.
        assertEquals("3", text(row(list, 0), R.id.comment_num));
        assertEquals("3", text(row(discuss, 0), R.id.pinglun));

        // The seeded like of this user is removed from the detail.
        assertEquals(R.mipmap.zan_press, icon(detail.getWindow().getDecorView(), R.id.detail_zan_icon));
        click(detail, R.id.detail_dian_zan_layout);
        settle();
        assertEquals(R.mipmap.zan, icon(detail.getWindow().getDecorView(), R.id.detail_zan_icon));
        assertEquals("0", text(row(discuss, 0), R.id.zan));
        assertEquals(0, server.rows("articles").get(11).get("collection_num"));

        detail.onBackPressed();
        // class_id 2 with zujiId 12 is the footprint of this article; it stores the article's text
        // as content.
        List<ZuJiInfo> visits = DataSupport.where("class_id = ? and zujiId = ?", "2", "12").find(ZuJiInfo.class);
        assertEquals("推荐几本最近读过的好书。", visits.get(0).getContent());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the home screen and taps the first 超值 row (product 13). */
    private DetialActivity open() throws Exception {
        // Sets main and chaozhi for the rest of the test, then waits for ten rows before tapping
        // row 0 and settling so the detail's first requests have run.
        main = start(MainActivity.class, null);
        chaozhi = tab(main, 0);
        waitFor(rows(chaozhi, 10));
        row(chaozhi, 0).findViewById(R.id.item_layout).performClick();
        DetialActivity detail = (DetialActivity) next(main);
        settle();
        return detail;
    }

    /** How many replies the row shows under its comment (0 when the reply block is hidden). */
    private static int replies(View row) {
        // Returns 0 when child_layout is not visible, whatever the adapter holds, so a hidden
        // reply block counts as no replies.
        ListView list = row.findViewById(R.id.child_comment_list);
        return row.findViewById(R.id.child_layout).getVisibility() == View.VISIBLE ? list.getAdapter().getCount() : 0;
    }

    private static String clipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; a clipboard with no primary clip would throw
        // here.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Builds a waitFor condition that polls row i's zanCount text until it equals the given count
     * string.
     */
    private static Callable<Boolean> commentLikes(final SwipeRecyclerView list, final int i, final String count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(row(list, i), R.id.zanCount).equals(count);
            }
        };
    }

    /**
     * Polls the zan text of the home list's row 0; chaozhi must already be set by open(), or row()
     * receives null.
     */
    private Callable<Boolean> rowLikes(final String count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return text(row(chaozhi, 0), R.id.zan).equals(count);
            }
        };
    }

    /** Posts a product comment through the app's request. */
    private static void comment(long product, int parent, String text) throws Exception {
        // Uses the logged-in user's id from AppManager, so it needs login() first; parent 0 makes
        // a top-level comment, and any other value is the id of the comment being replied to.
        send(cb -> OkHttpRequest.getInstance().addProductComment("/product/addComment", AppManager.getUserInfo().getUser_id(), product, parent, text, cb));
    }
}
