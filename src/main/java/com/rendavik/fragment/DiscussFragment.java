/*
 * Shows a paged list of articles from the "/article/list" endpoint in a pull-to-refresh recycler,
 * with a like and unlike action on each item. It follows the same flow as the product list
 * fragment. initData fetches the page named by the shared pageIndex, replaces mList on page 1 and
 * appends otherwise, and decides from the page size whether load-more stays on. A tap on the like
 * control calls addZan or removeZan based on the article's like flag, and the change is applied
 * locally only after a success state. Two bus events feed in: PublicInfoSuccess reloads from page
 * 1, and PublicRefrash copies changed counts onto a matching row.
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
import com.rendavik.adapter.ArticleAdapter;
import com.rendavik.adapter.MineZanAdapter;
import com.rendavik.bean.Article;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.PublicInfoSuccess;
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

public class DiscussFragment extends BaseFragment{
    private SwipeRecyclerView recyclerView;
    /**
     * Current page, starting at 1; refresh and PublicInfoSuccess reset it, load-more raises it,
     * and a failed load-more lowers it.
     */
    private  int pageIndex = 1;
    /**
     * Page size for each request, and the cutoff below which load-more is switched off.
     */
    private  int pageNum = 10;
    //list数据源
    private List<Article> mList = new ArrayList<>();
    /**
     * Renders mList directly, so the list must be changed before the adapter is notified.
     */
    private ArticleAdapter adapter;

    private LinearLayout inputLayout;
    private EditText inputTxt;

    private Article mArticle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so both subscriber methods run for the whole
        // life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the discussion layout, which must contain the recycler and input views looked
        // up below.
        View view = inflater.inflate(R.layout.fragment_discuss, container, false);
        inputLayout = view.findViewById(R.id.inuput_layout);
        inputTxt = view.findViewById(R.id.input_text);
        // Creates recyclerView and adapter, which initData and initListener both need, so it must
        // come first.
        initView(view);
        // mList and pageIndex survive view recreation, so a rebuilt view that already has items
        // shows them again without a request.
        if(mList.size() ==0 && pageIndex == 1) {
            // Starts the spinner for the first load; initData stops it in both of its callbacks.
            recyclerView.setRefreshing(true);
            initData();
        }
        initListener();
        return view;
    }

    private void initListener(){
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Back to page 1, so the reply replaces the list rather than appending to it.
                pageIndex = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; after pages 1 and 2 are shown, the next request is
                // for page 3.
                pageIndex ++;
                initData();
            }
        });


        // The listener interface comes from MineZanAdapter, although the adapter here is an
        // ArticleAdapter.
        adapter.addOnDianZanListener(new MineZanAdapter.onDianZanListener() {
            @Override
            public void onClick(int position) {
                // The position indexes mList, the same list the adapter draws.
                mArticle = mList.get(position);
                // A flag of 0 means not liked yet, so the tap likes; any other value unlikes.
                if(mArticle.getIs_like() == 0){
                    addZan(mArticle);
                } else {
                    removeZan(mArticle);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData(){
        // Captured when the request is sent; both callbacks compare it with the current pageIndex.
        final int page = pageIndex;
        // Same request method as the product list, with 1 as the second argument.
        OkHttpRequest.getInstance().getProductList(
                "/article/list",1,pageNum,pageIndex,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        // A reply for a page that a refresh has since replaced is dropped.
                        if (page != pageIndex) return;
                        // The spinner stops even when the request fails.
                        recyclerView.setRefreshing(false);
                        // A failed load-more steps back, from 3 to 2 for example, so the next
                        // load-more asks for page 3 again; page 1 is never lowered.
                        if (pageIndex > 1) pageIndex--;
                    }

                    @Override
                    public void onResponse(String response) {
                        // A reply for a page that a refresh has since replaced is dropped.
                        if (page != pageIndex) return;
                        recyclerView.setRefreshing(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without "data" turns load-more off and leaves the list as it
                            // was.
                            if (jsonObject != null && jsonObject.has("data")){
                                // Gson parses the "data" value into a list of Article.
                                List<Article>  list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<Article>>(){}.getType());

                                if (list != null) {
                                    // Page 1 replaces the list; any later page is appended.
                                    if(pageIndex ==1){
                                        mList.clear();
                                        mList.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        mList.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // With pageNum 10, 7 items turn load-more off; a full 10 keep
                                    // it on.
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
                            // A parse error is only logged; the spinner is already stopped and the
                            // list is unchanged.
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
        adapter = new ArticleAdapter(getActivity(),mList);
        recyclerView.setAdapter(adapter);
    }

    public void setRecycleView(SwipeRecyclerView view){
        // One item per row in a vertical list, with a footer view for load-more.
        view.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        view.setFooterView(new SimpleFooterView(getActivity()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PublicInfoSuccess messageEvent) {
        if (null != messageEvent) {
            // Reloads from page 1 the same way a pull-to-refresh does, but without turning the
            // spinner on first.
            pageIndex = 1;
            initData();
        }
    }


    /**
     * 刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refrashData(PublicRefrash publicRefrash) {
        if(publicRefrash != null) {
            // The position is bounds-checked against the adapter's item count before mList is read
            // at that index.
            if(adapter.getItemCount() > publicRefrash.getPosition()) {
                Article art = publicRefrash.getArticle();
                if(art != null) {
                    int p = publicRefrash.getPosition();
                    // The article id must match, so an event for a row that a reload has since
                    // replaced changes nothing.
                    if(mList.get(p).getArt_id() == art.getArt_id()) {
                        // Copies the comment, like and share counts and the like flag onto the
                        // stored article, then rebinds only that row.
                        mList.get(p).setComment_num(art.getComment_num());
                        mList.get(p).setCollection_num(art.getCollection_num());
                        mList.get(p).setIs_like(art.getIs_like());
                        mList.get(p).setShare_num(art.getShare_num());
                        adapter.notifyItemChanged(p);
                    }
                }
            }
        }
    }

    private void addZan(final Article article) {
        long relation_id = article.getArt_id();
        // class_id is 2 here, where the product fragment sends 0, with the article id as
        // relation_id.
        int class_id = 2;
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
                                // article is the object taken from mList at tap time, so the
                                // change shows after the adapter is notified.
                                article.setIs_like(1);
                                article.setCollection_num(article.getCollection_num() + 1);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void removeZan(final Article article) {
        // Sends the same article id and class_id 2 as addZan, to the remove endpoint.
        long relation_id = article.getArt_id();
        int class_id = 2;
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
                            if (productObject != null && productObject.has("state")){
                                if(productObject.getInt("state") == HttpContants.SUCCESS_CODE){
                                    // The count drops by one and the flag is cleared; 5 likes
                                    // become 4.
                                    article.setCollection_num(article.getCollection_num() - 1);
                                    article.setIs_like(0);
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
