/*
 * Shows the user's items from "/user/collection/list" as a paged list with pull-to-refresh and
 * load-more, ten items per page. `pageIndex` is shared between the listeners and the request
 * callbacks: refresh resets it to 1 and load-more advances it, and a reply whose page no longer
 * matches is ignored. Page 1 replaces the list and later pages append to it. A short page turns
 * load-more off. A PublicRefrash event updates the counts of one row in place when that row still
 * holds the same item.
 */
package com.rendavik.activity.mine;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.rendavik.R;
import com.rendavik.adapter.ZanAdapter;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.MineZan;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.PublicRefrash;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MineZanActivity extends BaseActivity {
    private SwipeRecyclerView recyclerView;
    private ZanAdapter adapter;
    /**
     * 1-based page number sent with the next request.
     */
    private int pageIndex = 1;
    /**
     * Page size sent to the server; it is also the threshold for deciding that no more pages
     * exist.
     */
    private int pageNum = 10;

    private List<MineZan> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_zan);
        EventBus.getDefault().register(this);
        titleView.setText(R.string.my_zan);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the reply replace the list rather than append to it.
                pageIndex = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request. A failed request steps it back, so the next
                // load-more asks for the same page again.
                pageIndex++;
                initData();
            }
        });


    }

    private void initData() {
        // A reply for a page that a refresh has since replaced is dropped (page != pageIndex).
        final int page = pageIndex;
        OkHttpRequest.getInstance().mineList("/user/collection/list", AppManager.getUserInfo().getUser_id(), pageNum, pageIndex, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                if (page != pageIndex) return;
                recyclerView.setRefreshing(false);
                // Page 1 is never stepped below 1; e.g. a failed load-more from page 2 to page 3
                // returns pageIndex to 2.
                if (pageIndex > 1) pageIndex--;
            }

            @Override
            public void onResponse(String response) {
                if (page != pageIndex) return;
                // The spinner stops before parsing, so a JSONException still ends the refresh but
                // leaves the list and the load-more state unchanged.
                recyclerView.setRefreshing(false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null && jsonObject.has("data")) {
                        List<MineZan> list = AppManager.getGson().fromJson(jsonObject.getString("data"), new TypeToken<List<MineZan>>() {
                        }.getType());
                        if (list != null) {
                            if (pageIndex == 1) {
                                mList.clear();
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                            }
                            // A page shorter than pageNum means the end: 7 items turns load-more
                            // off. Exactly 10 keeps it on, so the next request may come back empty
                            // (0 < 10) and turn it off then.
                            if (list.size() < pageNum) {
                                recyclerView.setLoadMoreEnable(false);
                            } else {
                                recyclerView.setLoadMoreEnable(true);
                            }
                        } else {
                            recyclerView.setLoadMoreEnable(false);
                        }
                    } else {
                        recyclerView.setLoadMoreEnable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        recyclerView = (SwipeRecyclerView) findViewById(R.id.recycler);
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setRecycleView(recyclerView);
        // The spinner stays until the first initData reply; initView runs before initData so the
        // adapter exists when that reply arrives.
        recyclerView.setRefreshing(true);
        adapter = new ZanAdapter(this, mList);
        recyclerView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refrashData(final PublicRefrash publicRefrash) {
        if (publicRefrash != null) {
            // The position must be inside the current list.
            if (adapter.getItemCount() > publicRefrash.getPosition()) {
                final MineZan mineZan = publicRefrash.getMineZan();
                if (mineZan != null) {
                    int p = publicRefrash.getPosition();
                    // The relation id is checked so a refresh that reordered the list cannot copy
                    // the counts onto a different item at the same position.
                    if (mList.get(p).getRelation_id() == mineZan.getRelation_id()) {
                        mList.get(p).setComment_num(mineZan.getComment_num());
                        mList.get(p).setCollection_num(mineZan.getCollection_num());
                        mList.get(p).setIs_like(mineZan.getIs_like());
                        mList.get(p).setShare_num(mineZan.getShare_num());
                        adapter.notifyItemChanged(p);
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
