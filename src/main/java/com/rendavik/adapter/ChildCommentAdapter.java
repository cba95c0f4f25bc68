/*
 * Binds a list of Comment objects into rows of chile_comment_item2, showing avatar, nickname,
 * time, like icon and count, and comment text. Tapping a row passes its position to the
 * OnChildCommentListener, if one is set. The listener is read at click time, so it can be set or
 * replaced after rows are bound.
 */
package com.rendavik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.bean.Comment;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.widget.PartColorTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChildCommentAdapter extends RecyclerView.Adapter<ChildCommentAdapter.ChildViewHolder>{
    private Context context;
    private List<Comment> list;

    public ChildCommentAdapter(Context context, List<Comment> list) {
        this.context = context;
        this.list= list;
    }

    @Override
    public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.chile_comment_item2,parent,false);
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChildViewHolder holder, int position) {
        Comment item=list.get(position);
        LoadImageUtil.displayImage(context,item.getUser_head_photo(),holder.headView);
        holder.user_name.setText(item.getUser_nick_name());
        holder.user_time.setText(item.getCom_time());
        // Only an is_like of exactly 1 shows the pressed icon. A value of 2, for example, shows
        // the plain icon here, but the pressed one in ArticleAdapter.
        if(item.getIs_like()==1){
            holder.zanIcon.setImageResource(R.mipmap.zan_press);
        }else{
            holder.zanIcon.setImageResource(R.mipmap.zan);
        }
        holder.zanCount.setText(String.valueOf(item.getCollection_num()));
        holder.comment_content.setText(item.getCom_content());

        // The position is stored on each bind so a recycled row reports its current index.
        holder.item2_layout.setTag(position);
        holder.item2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=(int)v.getTag();
                // With no listener set, the tap is ignored.
                if(listener!=null) {
                    listener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    /**
     * Looks up each row's child views once, when the holder is created, and keeps them for later
     * binds.
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder{

        CircleImageView headView;
        TextView user_name;
        TextView user_time;
        ImageView zanIcon;
        TextView zanCount;
        PartColorTextView comment_content;
        LinearLayout item2_layout;

        public ChildViewHolder(View itemView) {
            super(itemView);
            headView=(CircleImageView)itemView.findViewById(R.id.head_view);
            user_name=(TextView)itemView.findViewById(R.id.user_name);
            user_time=(TextView)itemView.findViewById(R.id.user_time);
            zanIcon=(ImageView)itemView.findViewById(R.id.zanIcon);
            zanCount=(TextView)itemView.findViewById(R.id.zanCount);
            comment_content=(PartColorTextView)itemView.findViewById(R.id.comment_content);
            item2_layout=(LinearLayout)itemView.findViewById(R.id.item2_layout);
        }
    }



    /**
     * Null until setOnChildCommentListener is called; setting it again replaces the previous
     * listener.
     */
    private OnChildCommentListener listener;

    public void setOnChildCommentListener(OnChildCommentListener listener) {
        this.listener=listener;
    }

    public interface OnChildCommentListener{
        void onClick(int position);
    }

}
