/*
 * Home screen: a search entry that opens the search page, and a four-tab pager linked to a
 * TabLayout. The titles array drives both the page count and the tab labels, and getItem maps each
 * position to a fragment. Pages are built with the child fragment manager, so they belong to this
 * fragment's lifecycle.
 */
package com.rendavik.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.fragment.BaseFragment;
import com.rendavik.fragment.ChaozhiFragment;
import com.rendavik.fragment.DiscussFragment;
import com.rendavik.fragment.NewsFragment;
import com.rendavik.fragment.SmallVideoFragment;
import com.rendavik.utils.IntentUtils;

/**
 * 首页：顶部搜索入口，下面是超值、好价、讨论、视频四个标签页。
 */
public class HomeFragment extends BaseFragment {
    private TextView home_search;
    private TabLayout home_tab;
    private ViewPager home_pager;
    /**
     * Order must match the switch in getItem: a position indexes both, for example 2 gives the
     * title 讨论 and a DiscussFragment.
     */
    private String[] titles = {"超值", "好价", "讨论", "视频"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        home_search = view.findViewById(R.id.home_search);
        home_tab = view.findViewById(R.id.home_tab);
        home_pager = view.findViewById(R.id.home_pager);
        // FragmentPagerAdapter calls getItem only when a page has no fragment yet, and it keeps
        // built pages around, so each tab's fragment is usually made once.
        home_pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ChaozhiFragment();
                    case 1:
                        return new NewsFragment();
                    case 2:
                        return new DiscussFragment();
                    // Position 3 falls through to default; any extra title added to the array
                    // would also get a SmallVideoFragment.
                    default:
                        return new SmallVideoFragment();
                }
            }

            @Override
            public int getCount() {
                // The length of the title array, so adding a title adds a page.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Must come after setAdapter: the tabs are built from getPageTitle, and tab taps and
        // swipes stay in sync.
        home_tab.setupWithViewPager(home_pager);
    }

    private void initListener() {
        home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is the host activity while the fragment is attached, which is the
                // case when a click arrives.
                IntentUtils.gotoSearchActivity(getActivity());
            }
        });
    }
}
