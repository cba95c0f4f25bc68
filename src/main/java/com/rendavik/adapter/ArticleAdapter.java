/*
 * Binds a list of Article objects into RecyclerView rows built from item_mine_zan and held in
 * ItemViewHolder. Each row shows the author, time, text, an image grid, the share, comment and
 * like counts, and the like icon. Tapping a row opens the detail screen, the report control opens
 * the report screen, and the share area opens a bottom popup. The comment and like areas call
 * listeners supplied by the owner. Sharing first fetches a URL from "/user/getShareUrl" and then
 * hands it to ShareUtils. Context must be a BaseActivity, because the share and dimming code cast
 * it.
 */
package com.rendavik.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.Article;
import com.rendavik.datamanager.AppManager;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.utils.ShareUtils;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private Context context;
    private List<Article> list;
    /**
     * Both listener fields are typed with MineZanAdapter's interfaces, so callers must pass those
     * types to the add methods.
     */
    private MineZanAdapter.OnPinlunlickListener onPinlunlickListener;
    private MineZanAdapter.onDianZanListener onDianZanListener;

    public ArticleAdapter(Context context, List<Article> list) {
        this.context = context;
        this.list=list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_mine_zan,parent,false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final Article article = list.get(position);
        if(article!=null) {
            LoadImageUtil.displayImage(context, article.getHead_img(), holder.head_view);
            holder.user_name.setText(article.getUser_nick_name());
            holder.user_time.setText(article.getArt_time());
            holder.desc.setText(article.getArt_content());
            // A new grid adapter is built from the article's content URL list on every bind.
            final MineZanGridViewAdapter adapter = new MineZanGridViewAdapter(article.getArt_content_url(),context);
            holder.gridview.setAdapter(adapter);
            holder.zhuanfa.setText(String.valueOf(article.getShare_num()));
            holder.pinglun.setText(String.valueOf(article.getComment_num()));
            if(article.getCollection_num()>0) {

            }
            holder.zan.setText(String.valueOf(article.getCollection_num()));
            // Each bind stores the current position as a tag, and each click reads it back, so a
            // recycled row reports the position it now shows.
            holder.item_layout.setTag(position);
            holder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position=(int)v.getTag();
                    IntentUtils.gotoDetialAcitvity(context,null,article,position);
                }
            });

            holder.fenxiangLayout.setTag(position);
            holder.fenxiangLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //分享
                    int position=(int)v.getTag();
                    showSharePop(v,position);
                }
            });

            holder.report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doReport(article);
                }
            });

            holder.pinglun_layout.setTag(position);
            holder.dianzan_layout.setTag(position);
            // A comment or like click listener is attached only if the owner set one before this
            // row was bound. Rows bound earlier get none until they are rebound.
            if(onPinlunlickListener!=null) {
                holder.pinglun_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //评论
                        int position = (int) v.getTag();
                        onPinlunlickListener.onClick(position);
                    }
                });
            }
            if(onDianZanListener!=null) {
                holder.dianzan_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点赞
                        int position=(int)v.getTag();
                        onDianZanListener.onClick(position);
                    }
                });
            }

            // An is_like of 0 shows the plain icon; any other value shows the pressed one.
            if(article.getIs_like()==0){
                holder.zan_icon.setImageResource(R.mipmap.zan);
            }else{
                holder.zan_icon.setImageResource(R.mipmap.zan_press);
            }
        }
    }

    private void doReport(Article data){
        IntentUtils.gotoReportActivity(context,data.getUser_nick_name(),data.getUser_id(),data.getArt_id(),3,data.getArt_content());
    }

    /**
     * Shows a full-width popup at the bottom of the window and dims the window to alpha 0.5. The
     * dismiss listener restores alpha to 1, whether the popup closes by cancel, by an outside tap
     * or through send.
     */
    private void showSharePop(View layout, final int position) {
        View view= LayoutInflater.from(context).inflate(R.layout.pop_share_layout,null);
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable());
        popWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        backgroundAlpha(0.5f);

        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // The friend button passes type 0 and the moments button passes type 1, which send
        // forwards to ShareUtils.shareSelect.
        view.findViewById(R.id.wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信好友
                send(popWindow,position,0);
            }
        });
        view.findViewById(R.id.wechat_cicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //朋友圈
                send(popWindow,position,1);
            }
        });
        view.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    /**
     * Dismisses the popup first, then requests a share URL for the user and the article. On reply
     * it reads "url" and shares it with the article text and a caption ending in the author's
     * nickname. If "url" is missing, a JSONException is printed and nothing is shared. The article
     * is looked up by position again when the reply arrives.
     */
    private void send(final PopupWindow popWindow, final int position, final int type){
            popWindow.dismiss();
            OkHttpRequest.getInstance().getShareUrl("/user/getShareUrl", AppManager.getUserInfo().getUser_id(), 2, list.get(position).getArt_id(), new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null) {
                            String url = jsonObject.getString("url");
                            ShareUtils.shareSelect((Activity)context, url, type, list.get(position).getArt_content(), "信息来自讨论," +list.get(position).getUser_nick_name());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
    }


    /**
     * Sets the window's alpha and adds FLAG_DIM_BEHIND. It throws ClassCastException if context is
     * not a BaseActivity.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((BaseActivity)context).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((BaseActivity)context).getWindow().setAttributes(lp);
        ((BaseActivity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Replaces any earlier listener; only rows bound afterwards use it.
     */
    public void addOnPinlunlickListener(MineZanAdapter.OnPinlunlickListener onPinlunlickListener) {
        this.onPinlunlickListener = onPinlunlickListener;
    }

    public void addOnDianZanListener(MineZanAdapter.onDianZanListener onDianZanListener) {
        this.onDianZanListener = onDianZanListener;
    }

    public interface OnPinlunlickListener{
        void onClick(int position);
    }

    public interface onDianZanListener{
        void onClick(int position);
    }

}
