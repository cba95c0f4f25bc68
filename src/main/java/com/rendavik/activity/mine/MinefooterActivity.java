/*
 * Shows the seven most recent footprint records stored locally through LitePal, without refresh or
 * paging. Records whose sub-list is empty are dropped, so fewer than seven may appear. initData
 * must run before initView, because the adapter is built from mList. When nothing remains, a
 * placeholder text replaces the list.
 */
package com.rendavik.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.adapter.ZujiAdapter;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.ZuJi;
import com.rendavik.bean.ZuJiInfo;
import com.rendavik.widget.SwipeRecyclerView;

import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MinefooterActivity extends BaseActivity {
    private List<ZuJi> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minefooter);
        titleView.setText("我的足迹");
        initData();
        initView();
    }

    private void initView() {
        SwipeRecyclerView swipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.recycler);
        ZujiAdapter adapter = new ZujiAdapter(this, mList);
        TextView no_data = (TextView) findViewById(R.id.no_data);
        swipeRecyclerView.setAdapter(adapter);
        setRecycleView(swipeRecyclerView);
        swipeRecyclerView.setLoadMoreEnable(false);
        swipeRecyclerView.setRefreshEnable(false);
        // The check runs after filtering, so seven records that all have empty sub-lists still
        // show the placeholder.
        if(mList.size() == 0){
            no_data.setVisibility(View.VISIBLE);
            swipeRecyclerView.setVisibility(View.GONE);
        }
    }


    private void initData() {
        // Newest first by id, with the limit applied before filtering; e.g. 7 fetched with 2 empty
        // leaves 5 on screen.
        mList = DataSupport.where().limit(7).order("id desc").find(ZuJi.class);
        Iterator<ZuJi> it = mList.iterator();
        while (it.hasNext()) {
            ZuJi zuJi = it.next();
            List<ZuJiInfo> list = zuJi.getZuJiList();
            if (list.size() == 0) {
                // Removing through the iterator lets records be dropped while the loop walks the
                // list.
                it.remove();
            } else {
                zuJi.setList(list);
            }
        }
    }


}
