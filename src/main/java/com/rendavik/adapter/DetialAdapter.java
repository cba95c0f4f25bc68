/*
 * Binds a list of comments into a RecyclerView, with an optional header view at adapter position 0
 * that shifts every comment down by one. Each comment row shows the author, time, text, like count
 * and at most three replies in a nested list whose height is set from its contents. Tapping a
 * reply or the "total replies" link opens the full reply list for that comment. The like icon
 * sends an add or remove request; on success the comment in the shared list gets its count and
 * flag updated and the whole list is redrawn. Item click and long-click go to an optional
 * listener.
 */
package com.rendavik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rendavik.R;
import com.rendavik.bean.Comment;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.utils.ToolUtils;
import com.rendavik.widget.PartColorTextView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 *
 */
public class DetialAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private Context mContext;
    /**
     * Same list object the caller passed in; like callbacks change its Comment entries in place.
     */
    private List<Comment> list;

    /**
     * When non-null, this single view is the row at position 0 and every comment index is shifted
     * by one.
     */
    public View mHeader;
    /**
     * Sent with every like request and passed on when opening a comment's reply list.
     */
    private final long relation_id;
    private int class_id;

    private OnItemClickListener onItemClickListener;

    public static final int TYPE_HEAD = 0;
    public static final int TYPE_NORMAL = 1;

    private MineZanGridViewAdapter adapter;

    //是否点赞
    private int isLike;

    public DetialAdapter(Context context, List<Comment> list, long relation_id, int class_id, int isLike) {
        this.mContext = context;
        this.list = list;
        this.relation_id = relation_id;
        this.class_id = class_id;
        this.isLike = isLike;
    }

    @Override
    public int getItemCount() {
        // With a header: 5 comments give 6 rows and a null list gives 1 (the header alone);
        // without one, a null list gives 0.
        return (mHeader == null) ? (list == null ? 0 : list.size()) : (list == null ? 1 : list.size() + 1);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder;
        if (viewType == TYPE_HEAD) {
            // The header holder wraps the one mHeader view, so only one header row can exist.
            holder = new ItemViewHolder(this.mHeader);
        } else {
            View view = LayoutInflater.from(mContext).inflate
                    (R.layout.activity_detail_item_layout, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The header row skips comment binding and goes straight to the click-listener setup
        // below.
        if (!isHeadState(position)) {
            // Turns the adapter position into a list index, e.g. adapter position 3 with a header
            // reads list item 2.
            if (mHeader != null)
                position--;
            if (list.size() == 0)
                return;
            final Comment comment = list.get(position);
            final String content = comment.getCom_content();
            LoadImageUtil.displayImage(mContext, comment.getUser_head_photo(), holder.head_view);
            holder.user_name.setText(comment.getUser_nick_name());
            holder.user_time.setText(comment.getCom_time());
            holder.content.setText(content);
            holder.zanCount.setText(String.valueOf(comment.getCollection_num()));
            List<Comment> childComment = comment.getSub_comm();
            // Reset first because a recycled holder may still have the reply area hidden from an
            // earlier comment.
            holder.childLayout.setVisibility(View.VISIBLE);
            final List<Comment> tempChileCommentList = new ArrayList<>();
            // No replies hides the area; 1 to 3 shows them all without the link; more than 3 shows
            // the first three and a link with the total, e.g. 5 replies read "共5条回复>".
            if (childComment.size() == 0) {
                holder.childLayout.setVisibility(View.GONE);
            } else if (childComment.size() <= 3) {
                tempChileCommentList.addAll(childComment);
                holder.replyCount.setVisibility(View.GONE);
            } else if (childComment.size() > 3) {
                tempChileCommentList.add(childComment.get(0));
                tempChileCommentList.add(childComment.get(1));
                tempChileCommentList.add(childComment.get(2));
                holder.replyCount.setVisibility(View.VISIBLE);
                holder.replyCount.setText("共" + (childComment.size()) + "条回复>");
                holder.replyCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (comment != null) {
                            IntentUtils.gotoCommentListActivity(mContext, comment, relation_id, class_id);
                        }
                    }
                });
            }
            // A new child adapter over the trimmed copy on every bind, so the nested list never
            // holds more than three replies.
            ChildCommentAdapter childCommentAdapter = new ChildCommentAdapter(mContext, R.layout.chile_comment_item, tempChileCommentList);
            holder.child_comment_list.setAdapter(childCommentAdapter);

            //重设ListView高度
            int listViewHeight = ToolUtils.getListViewHeight(holder.child_comment_list);
            ViewGroup.LayoutParams layoutParams = holder.child_comment_list.getLayoutParams();
            layoutParams.height = listViewHeight;
            holder.child_comment_list.setLayoutParams(layoutParams);

            // Any reply tap opens the reply list of the parent comment, not a view of the tapped
            // reply.
            holder.child_comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (comment != null) {
                        IntentUtils.gotoCommentListActivity(mContext, comment, relation_id, class_id);
                    }
                }
            });

            // The tag holds the list index already shifted past the header, so addZan and
            // removeZan read the list with it directly.
            holder.search_detail_zan_icon.setTag(position);
            holder.search_detail_zan_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    if (comment.getIs_like() == 0) {
                        //点赞
                        addZan(p);
                    } else {
                        //取消点赞
                        removeZan(p);
                    }
                }
            });

            // The icon follows is_like; after a successful request the full redraw rebinds this
            // row with the new state.
            if (comment.getIs_like() == 0) {
                holder.search_detail_zan_icon.setImageResource(R.mipmap.zan);
            } else {
                holder.search_detail_zan_icon.setImageResource(R.mipmap.zan_press);
            }
        }

        // Listeners are set only if one was registered; the tag is the list index for comment rows
        // and 0 for the header.
        if (onItemClickListener != null && holder.content != null) {
            holder.item_layout.setTag(position);
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick((Integer) v.getTag());
                }
            });
            holder.item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemClickListener.onLongClick((Integer) v.getTag());
                    // Returning false leaves the long press unconsumed, so the normal click also
                    // fires when the finger lifts.
                    return false;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Does not notify the RecyclerView; the header shows only after the next full refresh or when
     * set before the first layout.
     */
    public void addHeader(View view) {
        mHeader = view;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeadState(position) ? TYPE_HEAD : TYPE_NORMAL;
    }

    private boolean isHeadState(int position) {
        return (this.mHeader != null) && (position == 0);
    }

    public interface OnItemClickListener {
        public void onClick(int position);

        public void onLongClick(int position);
    }

    /**
     * Posts a like for this comment with the user id, relation_id and class_id. A failure is
     * ignored and a reply that is not JSON is only logged, leaving the comment unchanged.
     */
    private void addZan(final int position) {
        final Comment comment = list.get(position);
        int relation_comment_id = comment.getCom_id();
        OkHttpRequest.getInstance().addCollection("/collection/addCollection", AppManager.getUserInfo().getUser_id(), relation_id, class_id, relation_comment_id, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject productObject = new JSONObject(response);
                    // A reply without "state" or with another code changes nothing.
                    if (productObject != null && productObject.has("state") && productObject.getInt("state") == HttpContants.SUCCESS_CODE) {
                        comment.setCollection_num(comment.getCollection_num() + 1);
                        comment.setIs_like(1);
                        // A full redraw is used because the row's holder is not kept here.
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取消点赞
     *
     * @param p
     */
    private void removeZan(final int p) {
        // Mirror of addZan: the same request shape sent to the remove path.
        final Comment comment = list.get(p);
        int comment_id = comment.getCom_id();
        OkHttpRequest.getInstance().removeCollection("/collection/remove", AppManager.getUserInfo().getUser_id(), relation_id, class_id, comment_id, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject productObject = new JSONObject(response);
                    if (productObject != null && productObject.has("state") && productObject.getInt("state") == HttpContants.SUCCESS_CODE) {
                        // On success the count drops by one and the flag returns to 0, e.g. 4
                        // likes become 3.
                        comment.setCollection_num(comment.getCollection_num() - 1);
                        comment.setIs_like(0);
                        notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows each reply as nickname, colon and text, e.g. "Ann" and "hi" give "Ann:hi", with the
     * nickname as the part that gets a separate colour.
     */
    private class ChildCommentAdapter extends CommonAdapter<Comment> {

        public ChildCommentAdapter(Context context, int layoutId, List<Comment> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder viewHolder, Comment item, int position) {
            PartColorTextView textView = (PartColorTextView) viewHolder.getView(R.id.child_comment_textview);
            String allText = item.getUser_nick_name() + ":" + item.getCom_content();
            textView.setPartText(allText, item.getUser_nick_name(), mContext.getResources().getColor(R.color.color_333333), mContext.getResources().getColor(R.color.color_f38212));
        }
    }

}
