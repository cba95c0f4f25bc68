/*
 * Shows a paged list of products from the "/product/list" endpoint in a pull-to-refresh recycler,
 * and lets a logged-in user like or unlike each one. Refresh and load-more both go through
 * initData, which requests the page named by the shared pageIndex and either replaces or appends
 * to mList, the list the adapter renders. A tap on the like control picks addZan or removeZan from
 * the item's like flag. Each of those changes the item's flag and count only after the server
 * returns a success state. Counts changed elsewhere arrive as PublicRefrash events and are copied
 * onto the matching row; the bus registration lasts from onCreate to onDestroy.
 */
package com.rendavik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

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

public class ChaozhiFragment extends BaseFragment{
    private SwipeRecyclerView recyclerView;
    /**
     * Next page to request, starting at 1; refresh resets it to 1, load-more raises it before
     * asking, and a failed load-more lowers it again.
     */
    private  int pageIndex = 1;
    /**
     * Page size sent with every request, and also the threshold for load-more: a reply shorter
     * than this means there are no further pages.
     */
    private  int pageNum = 10;
    //list数据源
    private List<Goods> mList = new ArrayList<>();
    /**
     * Built over mList itself, so changes to mList show on screen once one of the notify calls
     * runs.
     */
    private MineZanAdapter adapter;

    private LinearLayout inputLayout;
    private EditText inputTxt;

    private Goods mGoods;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must provide the recycler and the input views looked up by id below.
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        inputLayout = view.findViewById(R.id.inuput_layout);
        inputTxt = view.findViewById(R.id.input_text);
        // initView must run before initData and initListener, because both use the recyclerView
        // and adapter it creates.
        initView(view);
        // mList and pageIndex are fields, so they outlive the view; when the view is rebuilt while
        // the list already holds items, the rows come back without a new request.
        if(mList.size() ==0 && pageIndex == 1) {
            // Shows the spinner for the first load; both callbacks in initData turn it off again.
            recyclerView.setRefreshing(true);
            initData();
        }
        initListener();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so refrashData can patch rows for as long as
        // the fragment exists, not only while its view is shown.
        EventBus.getDefault().register(this);
    }

    private void initListener(){
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the reply replace the list instead of being appended.
                pageIndex = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request so initData asks for the next page; after pages 1 and
                // 2 are shown, pageIndex becomes 3.
                pageIndex ++;
                initData();
            }
        });

        adapter.addOnDianZanListener(new MineZanAdapter.onDianZanListener() {
            @Override
            public void onClick(int position) {
                // Not logged in (no stored user info): the tap does nothing.
                if (AppManager.getUserInfo() == null) return;
                // The adapter position indexes mList directly, since the adapter was built on that
                // same list.
                mGoods = mList.get(position);
                // A like flag of 0 means not yet liked, so the tap adds a like; any other value
                // removes it.
                if(mGoods.getIs_like() == 0){
                    addZan(mGoods);
                } else {
                    removeZan(mGoods);
                }
            }
        });

    }

    private void showInputLayout(){
        inputLayout.setVisibility(View.VISIBLE);
        inputTxt.setFocusable(true);
        inputTxt.setFocusableInTouchMode(true);
        inputTxt.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void hideInputLayout() {
        // Deletes the typed text before hiding the input row.
        inputTxt.getText().delete(0,inputTxt.getText().toString().length());
        inputTxt.clearFocus();
        inputLayout.setVisibility(View.GONE);
    }

    private void initData(){
        // A reply for a page that a refresh has since replaced is dropped.
        final int page = pageIndex;
        OkHttpRequest.getInstance().getProductList(
                "/product/list",HttpContants.area_id_ship,pageNum,pageIndex,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        if (page != pageIndex) return;
                        // The spinner stops on failure too; the list is left as it was, and a
                        // failed load-more steps back so the next one asks for the same page.
                        recyclerView.setRefreshing(false);
                        if (pageIndex > 1) pageIndex--;
                    }

                    @Override
                    public void onResponse(String response) {
                        if (page != pageIndex) return;
                        recyclerView.setRefreshing(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a reply that has a "data" key is read; without it load-more is
                            // turned off and the list stays as it was.
                            if (jsonObject != null && jsonObject.has("data")){
                                // Gson parses the "data" value into a list of Goods.
                                List<Goods>  list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<Goods>>(){}.getType());

                                if (list != null) {
                                    // Page 1 replaces the whole list; later pages are appended
                                    // after the rows already shown.
                                    if(pageIndex ==1){
                                        mList.clear();
                                        mList.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        mList.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // With pageNum 10, a page of 7 items turns load-more off,
                                    // while a full page of 10 keeps it on, even if the next page
                                    // then comes back empty.
                                    if(list.size() < pageNum){
                                        recyclerView.setLoadMoreEnable(false);
                                    }else{
                                        recyclerView.setLoadMoreEnable(true);
                                    }
                                }else {
                                    recyclerView.setLoadMoreEnable(false);
                                }

                            }else {
                                recyclerView.setLoadMoreEnable(false);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged; the spinner was already stopped
                            // above, and the list and load-more state are left unchanged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView(View view){
        recyclerView = view.findViewById(R.id.recycler);
        // Tints the refresh spinner with the app's primary color.
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setRecycleView(recyclerView);
        adapter = new MineZanAdapter(getActivity(),mList);
        recyclerView.setAdapter(adapter);
    }

    public void setRecycleView(SwipeRecyclerView view){
        // A vertical linear layout gives one item per row, and the footer view is shown while
        // load-more runs.
        view.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        view.setFooterView(new SimpleFooterView(getActivity()));
    }

    private void addZan(final Goods goods) {
        // The product id goes out as relation_id, with class_id and the relation comment id both
        // 0; DiscussFragment calls the same endpoint with class_id 2.
        long relation_id = goods.getProd_id();
        int class_id = 0;
        int relation_comment_id = 0;
        OkHttpRequest.getInstance().addCollection("/collection/addCollection",
                AppManager.getUserInfo().getUser_id(),
                relation_id,
                class_id,
                relation_comment_id,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only state 10000 sets the like and raises the count, as in removeZan.
                            if (jsonObject != null && jsonObject.has("state") && jsonObject.getInt("state") == HttpContants.SUCCESS_CODE) {
                                // goods is the same object that sat in mList when it was tapped,
                                // so changing it here changes the row once the adapter is
                                // notified.
                                goods.setIs_like(1);
                                goods.setCollection_num(goods.getCollection_num() + 1);
                                adapter.notifyDataSetChanged();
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
        // Removes this fragment from the bus, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refrashData(PublicRefrash publicRefrash) {
        if(publicRefrash != null) {
            // The position must be within the adapter's item count before mList is indexed with
            // it.
            if(adapter.getItemCount() > publicRefrash.getPosition()) {
                Goods goods = publicRefrash.getGoods();
                if(goods != null) {
                    int p = publicRefrash.getPosition();
                    // The product id must match too, so an event meant for an item that has since
                    // moved or been replaced by a reload leaves this row alone.
                    if(mList.get(p).getProd_id() == goods.getProd_id()) {

                        // Only the comment, like and share counts and the like flag are copied;
                        // the rest of the stored item is kept.
                        mList.get(p).setComment_num(goods.getComment_num());
                        mList.get(p).setCollection_num(goods.getCollection_num());
                        mList.get(p).setIs_like(goods.getIs_like());
                        mList.get(p).setShare_num(goods.getShare_num());
                        // Only the changed row is rebound, not the whole list.
                        adapter.notifyItemChanged(p);
                    }
                }
            }
        }
    }

    private void removeZan(final Goods goods) {
        // Sends the same id and zero class and comment ids as addZan, to the remove endpoint.
        long relation_id = goods.getProd_id();
        int class_id = 0;
        int comment_id = 0;
        OkHttpRequest.getInstance().removeCollection("/collection/remove",
                AppManager.getUserInfo().getUser_id(),
                relation_id,
                class_id,
                comment_id,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject productObject = new JSONObject(response);
                            // Two nested checks here apply the same success test as addZan's
                            // single condition.
                            if (productObject != null && productObject.has("state")){
                                if(productObject.getInt("state") == HttpContants.SUCCESS_CODE){
                                    // The count drops by one and the flag is cleared; 5 likes
                                    // become 4.
                                    goods.setCollection_num(goods.getCollection_num() - 1);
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

}
