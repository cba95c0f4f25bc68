/*
 * Shows the product list for area HttpContants.area_id_new in a pull-to-refresh list and lets the
 * user like, unlike and comment on each item. Pull-to-refresh resets pageIndex to 1 and load-more
 * raises it; initData's callback replaces mList for page 1 or appends to it, then sets whether
 * more pages can load. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy, and makes its first request only while it holds no rows, so a rebuilt view shows the
 * rows it already has. Like taps go through addZan and removeZan, which change the tapped Goods in
 * place, and PublicRefrash events copy counters into the matching row.
 */
package com.rendavik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendavik.R;
import com.rendavik.adapter.MineZanAdapter;
import com.rendavik.bean.Goods;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.PublicRefrash;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.widget.SwipeRecyclerView;
import com.rendavik.widget.footerView.SimpleFooterView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {
    private SwipeRecyclerView recyclerView;//列表
    /**
     * Built over mList, so changes to mList are followed by a notify call on this adapter.
     */
    private MineZanAdapter adapter;
    /**
     * 1-based page of the latest request; initData's callbacks compare it with the page they were
     * sent for.
     */
    private int pageIndex = 1;
    /**
     * The page size initData asks for. A page shorter than this turns load-more off.
     */
    private int pageNum = 10;
    private List<Goods> mList = new ArrayList<>();
    /**
     * Item last tapped through the like button. The comment box acts on it; each like callback acts
     * on the item it was sent for.
     */
    private Goods mGoods;
    /**
     * Comment box container; hideInputLayout empties and hides it.
     */
    private LinearLayout inputLayout;
    private EditText inputTxt;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        inputLayout = (LinearLayout) view.findViewById(R.id.inuput_layout);
        inputTxt = (EditText) view.findViewById(R.id.input_text);
        // initView must run first: the code below uses recyclerView and adapter.
        initView(view);
        // A first load is made only with no rows and page 1; if the fragment instance survives and
        // only its view is rebuilt, mList keeps its rows and the new adapter shows them without a
        // request.
        if (mList.size() == 0 && pageIndex == 1){
            recyclerView.setRefreshing(true);
            initData();
        }
        initListener();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here rather than in onCreateView gives one registration for the fragment's
        // whole life, however many views it builds.
        EventBus.getDefault().register(this);
    }

    /**
     * 列表监听器
     */
    private void initListener() {
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes the reply replace mList rather than add to it.
                pageIndex = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page; a failed request steps pageIndex back in initData.
                pageIndex++;
                initData();
            }
        });


        inputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done action sends the text, as a comment on mGoods with pid 0;
                // returning false keeps the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String content = v.getText().toString();
                    addProductComment(content, 0, mGoods);
                }
                return false;
            }
        });


        adapter.addOnDianZanListener(new MineZanAdapter.onDianZanListener() {
            @Override
            public void onClick(int p) {
                // The position indexes mList directly, the list the adapter was built over.
                mGoods = mList.get(p);
                // is_like 0 means not liked, so the tap adds a like; any other value removes it.
                if (mGoods.getIs_like() == 0){
                    addZan(mGoods);
                }else {
                    removeZan(mGoods);
                }
            }
        });

    }

    /**
     * Shows the comment box, focuses its field and asks the window to keep the soft keyboard
     * visible.
     */
    private void showInputLayout(){
        inputLayout.setVisibility(View.VISIBLE);
        inputTxt.setFocusable(true);
        inputTxt.setFocusableInTouchMode(true);
        inputTxt.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 隐藏数据输入框
     */
    private void hideInputLayout(){
        // Clearing the text first makes the box open empty next time.
        inputTxt.getText().delete(0, inputTxt.getText().toString().length());
        inputTxt.clearFocus();
        inputLayout.setVisibility(View.GONE);
    }
    /**
     * 构造列表数据
     */
    private void initData() {
        // Page this request is for, so the callbacks can tell whether a refresh has since reset
        // pageIndex.
        final int page = pageIndex;
        // Sends the fixed area id, the page size pageNum and the page number.
        OkHttpRequest.getInstance().getProductList("/product/list", HttpContants.area_id_new,pageNum, pageIndex, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A reply for a page that a refresh has since replaced is dropped.
                if (page != pageIndex) return;
                // On failure the spinner stops and mList keeps its rows. A failed next page is
                // stepped back, so the next load-more asks for it again.
                recyclerView.setRefreshing(false);
                if (pageIndex > 1) pageIndex--;
            }

            @Override
            public void onResponse(String response) {
                // A reply for a page that a refresh has since replaced is dropped.
                if (page != pageIndex) return;
                recyclerView.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a data field keeps the current rows and turns load-more off.
                    if (jsonObject != null && jsonObject.has("data")) {
                        List<Goods> list = AppManager.getGson().fromJson(jsonObject.getString("data"),
                                new TypeToken<List<Goods>>() {
                                }.getType());
                        if (list != null){
                            // Page 1 replaces all rows; later pages are added after the ones
                            // already shown.
                            if (pageIndex == 1){
                                mList.clear();
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }else {
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            // With pageNum 10, a page of 7 rows ends paging; a full page of 10
                            // keeps load-more on, and an empty page after it turns it off.
                            if (list.size() < pageNum) {
                                recyclerView.setLoadMoreEnable(false);
                            } else {
                                recyclerView.setLoadMoreEnable(true);
                            }

                        }else {
                            recyclerView.setLoadMoreEnable(false);
                        }
                    }else {
                        recyclerView.setLoadMoreEnable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.recycler);
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setRecycleView(recyclerView);
        // The adapter is given mList itself; callbacks change mList and then notify it.
        adapter = new MineZanAdapter(getActivity(),mList);
        recyclerView.setAdapter(adapter);

    }


    /**
     * 设置列表布局和底部视图
     * @param recyclerView
     */
    public void setRecycleView(SwipeRecyclerView recyclerView) {
        // Vertical list with a footer that shows the load-more state.
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setFooterView(new SimpleFooterView(getActivity()));
    }

    /**
     * Posts comment for goods as the current user, with pid sent as given; a reply closes the box
     * and reloads from page 1 so new counts show.
     */
    private void addProductComment(String comment, int pid, Goods goods){
        OkHttpRequest.getInstance().addProductComment("/product/addComment", AppManager.getUserInfo().getUser_id(), goods.getProd_id(), pid, comment, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // A failed post shows a short toast; the typed text is left in the box.
                Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                hideInputLayout();
                pageIndex = 1;
                initData();
            }
        });
    }

    //资讯赞
    private void addZan(final Goods goods){
        // Product id is the relation id; class and comment ids are sent as 0.
        int class_id = 0;
        long relation_id =  goods.getProd_id();
        int relation_comment_id = 0;
        OkHttpRequest.getInstance().addCollection("/collection/addCollection",
                AppManager.getUserInfo().getUser_id(), relation_id, class_id,  relation_comment_id, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only state 10000 counts as success: the flag is set and the count
                            // goes up by one.
                            if (jsonObject != null && jsonObject.has("state") && jsonObject.getInt("state") == HttpContants.SUCCESS_CODE){
                                goods.setIs_like(1);
                                goods.setCollection_num(goods.getCollection_num() + 1);
                                // Whole list redraw, since the row's position is not known in this
                                // callback.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 取消赞或喜欢
     * @param goods
     */
    private void removeZan(final Goods goods){
        // Same ids as addZan: the product id as relation id and 0 for class and comment.
        int class_id = 0;
        int comment_id = 0;
        long relation_id =  goods.getProd_id();

        OkHttpRequest.getInstance().removeCollection("/collection/remove",
                AppManager.getUserInfo().getUser_id(), relation_id, class_id,  comment_id, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject productObject = new JSONObject(response);
                            if (productObject != null && productObject.has("state")){
                                // Only the success state unlikes the row: count minus one and flag
                                // 0; other states and failed calls change nothing.
                                if (productObject.getInt("state") == HttpContants.SUCCESS_CODE){
                                    goods.setCollection_num(goods.getCollection_num() -1);
                                    goods.setIs_like(0);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. A row is updated only if the position is below the adapter's count
     * and the row there has the same prod_id; four counters are copied and only that row is
     * redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refrashData(PublicRefrash publicRefrash){
        if (publicRefrash != null && adapter.getItemCount() > publicRefrash.getPosition()){
            Goods goods = publicRefrash.getGoods();
            if (goods != null){
               int p = publicRefrash.getPosition();
                if (mList.get(p).getProd_id() == goods.getProd_id()){
                    mList.get(p).setComment_num(goods.getComment_num());
                    mList.get(p).setCollection_num(goods.getCollection_num());
                    mList.get(p).setIs_like(goods.getIs_like());
                    mList.get(p).setShare_num(goods.getShare_num());
                    adapter.notifyItemChanged(p);
                }

            }
        }
    }
}
