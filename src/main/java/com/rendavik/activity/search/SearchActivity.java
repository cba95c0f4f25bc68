/*
 * Search screen where the user picks a category (goods, video or article) from a popup, enters a
 * keyword or taps one from a saved history list, and sees results in one of three search fragments
 * that share one container. History lives in AppManager as a HistoryBean whose list is the same
 * object the on-screen adapter edits, so deleting a row changes the stored list directly. Touching
 * the input replaces the result container with the history list. Submitting a keyword, or tapping
 * a history row, switches back and dispatches on class_id to a fragment that is added on first use
 * and shown while the others are hidden.
 */
package com.rendavik.activity.search;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendavik.R;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.HistoryBean;
import com.rendavik.datamanager.AppManager;
import com.rendavik.fragment.BaseFragment;
import com.rendavik.fragment.GoodsSeachFragment;
import com.rendavik.fragment.NewsSearchFragment;
import com.rendavik.fragment.SmallVideoSearchFragment;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private TextView cancel;
    private EditText search;
    private TextView content_type;
    private ImageView content_type_select;
    private FrameLayout contentLayout;
    private LinearLayout articile_ll;
    private NewsSearchFragment news_search;
    private SmallVideoSearchFragment smallview_search;
    private GoodsSeachFragment goodsSeachFragment;
    /**
     * Set to 2 by the video option and 1 by the article option in the category popup; the goods
     * option leaves it as it is.
     */
    private int type=1;
    private ListView listview;
    /**
     * Same List object as the stored HistoryBean's list; reassigned each time showHistoryList
     * runs.
     */
    private List<String> mHistoryList;
    private HistoryListAdapter mHistoryRecordAdapter;
    /**
     * Chooses which search search() runs: 0 goods (the default), 1 video, 2 article; only the
     * category popup changes it.
     */
    private int class_id=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // initData runs first so a HistoryBean exists in AppManager before any listener reads it;
        // initView must come before initListener because the listeners use the views it finds.
        initData();

        initView();

        initListener();

    }

    private void initView() {
        articile_ll = (LinearLayout) findViewById(R.id.articile_ll);
        content_type = (TextView) findViewById(R.id.content_type);
        content_type_select = (ImageView) findViewById(R.id.content_type_select);
        contentLayout = (FrameLayout) findViewById(R.id.search_content_layout);
        search = (EditText) findViewById(R.id.search);
        cancel = (TextView) findViewById(R.id.cancel);
        listview = (ListView) findViewById(R.id.listview);

        // The cancel button is made visible here whatever its layout default is.
        cancel.setVisibility(View.VISIBLE);
    }

    private void initData() {
        HistoryBean history = AppManager.getHistory();
        // On first use nothing is stored, so an empty bean is created and saved, giving later
        // calls to AppManager.getHistory() a bean to work with.
        if (history == null) {
            history = new HistoryBean();
            List<String> list = new ArrayList<>();
            history.setList(list);
            AppManager.setHistory(history);
        }

        mHistoryList = history.getList();
    }

    private void initListener() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput(getContext());
                finish();
            }
        });

        articile_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassPop();
            }
        });

        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the input rebuilds and shows the history list; returning false
                // passes the event on to the EditText so it still gains focus, places the cursor
                // and opens the keyboard.
                showHistoryList();
                return false;
            }
        });

        search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The keyboard is hidden only when the field loses focus; gaining focus does
                // nothing here.
                if (!hasFocus) {
                    hideInput(SearchActivity.this);
                }
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                // Only the keyboard's search action is handled; any other action returns false so
                // the default editor behaviour applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInput(getContext());
                    String keyWord = v.getText().toString();
                    // An empty keyword runs no search, but the action is still reported as
                    // handled.
                    if (!TextUtils.isEmpty(keyWord)) {
                        HistoryBean history = AppManager.getHistory();
                        // Repeats the null guard from initData; a fallback bean made here is saved
                        // by setHistory below, together with the new keyword.
                        if (history == null) {
                            history = new HistoryBean();
                            List<String> list = new ArrayList<>();
                            history.setList(list);
                        }
                        // Keywords go on the end of the list, so history is in submission order
                        // with the newest last, and a keyword already present is added again as a
                        // new entry.
                        history.getList().add(keyWord);
                        AppManager.setHistory(history);
                        // The list is hidden first so the fragment container is visible when
                        // search() shows a result fragment.
                        hideHistoryList();
                        search(keyWord);
                    }
                    handle = true;
                }
                return handle;
            }
        });
    }

    private void showHistoryList() {
        listview.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        HistoryBean history = AppManager.getHistory();
        // History is read again on each touch so entries added by earlier searches or removed by
        // deletions show up; a new adapter is built each time and kept in mHistoryRecordAdapter
        // for the delete handler.
        mHistoryList = history.getList();
        if (mHistoryList != null) {
            mHistoryRecordAdapter = new HistoryListAdapter(SearchActivity.this, R.layout.activity_search_history_item, mHistoryList);
            listview.setAdapter(mHistoryRecordAdapter);
        }

    }

    /**
     * Reverses showHistoryList so results in search_content_layout show instead of the history
     * list.
     */
    private void hideHistoryList() {
        listview.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds each history keyword to a row: tapping the name runs the search again, and the delete
     * icon removes the entry and saves the list.
     */
    public class HistoryListAdapter extends CommonAdapter<String> {

        private List<String> mList;

        private HistoryListAdapter(Context context,
                                   int layoutId,
                                   List<String> datas) {
            super(context, layoutId, datas);
            // Keeps the list it was given, which is the stored HistoryBean's list, so removals act
            // on the saved history.
            mList = datas;
            mContext = context;
        }

        @Override
        protected void convert(ViewHolder viewHolder, final String item, final int position) {
            final TextView historyName = viewHolder.getView(R.id.history_item_name);
            historyName.setText(item);
            ImageView deleteView = viewHolder.getView(R.id.history_delete);

            historyName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A past keyword is searched in whichever category is selected now, not the
                    // one it was first searched in.
                    hideHistoryList();
                    search(item);
                }
            });

            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the row index captured when the row was bound;
                    // notifyDataSetChanged below rebinds the rows, so after deleting row 0 of
                    // three, the old row 1 is bound again as position 0.
                    mList.remove(position);
                    HistoryBean historyBean = AppManager.getHistory();
                    // The edited list is set back on the bean and the bean saved again so the
                    // removal lasts beyond this screen.
                    historyBean.setList(mList);
                    AppManager.setHistory(historyBean);
                    mHistoryRecordAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shows the category chooser as a dropdown under articile_ll; each option sets the label and
     * class_id, sets type for video and article, and dismisses the popup without running a search,
     * so the choice applies to the next keyword.
     */
    private void showClassPop(){
        View view = LayoutInflater.from(this).inflate(R.layout.class_pop_layout,null);
        // The final true makes the popup focusable, so it takes key and touch focus while open.
        final PopupWindow classPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // A transparent background lets outside touches and the back key dismiss the popup;
        // without a background, older Android versions do not dismiss a PopupWindow on outside
        // touches.
        classPop.setBackgroundDrawable(new ColorDrawable(0));
        classPop.setTouchable(true);
        classPop.setOutsideTouchable(true);
        classPop.showAsDropDown(articile_ll);
        // The anchor's background is swapped while the popup is open and restored in the dismiss
        // listener, which runs for option clicks and outside touches alike.
        articile_ll.setBackgroundResource(R.drawable.shape_cccccc_30px_f4f4f4_left2);
        classPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                articile_ll.setBackgroundResource(R.drawable.shape_cccccc_30px_f4f4f4_left);
            }
        });
        view.findViewById(R.id.class_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content_type.setText("商品");
                // The goods option leaves type alone, so it keeps whatever the last video or
                // article choice set.
                class_id=0;
                classPop.dismiss();
            }
        });
        view.findViewById(R.id.class_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput(getContext());
                content_type.setText("视频");
                type=2;
                class_id=1;
                classPop.dismiss();
            }
        });
        view.findViewById(R.id.class_articile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput(getContext());
                content_type.setText("文章");
                type=1;
                class_id=2;
                classPop.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        hideInput(getContext());
        super.onBackPressed();
    }

    /**
     * class_id values other than 0, 1 and 2 run no search.
     */
    private void search(String keyWord){
        hideInput(getContext());
        if(class_id==0){
            searchGoods(keyWord);
        }else if(class_id==1){
            seatchVideo(keyWord);
        }else if(class_id==2){
            searchNew(keyWord);
        }
    }

    private void searchGoods(String keyWord){
        // Adds the fragment on first use; switchFragment then commits a second transaction that
        // hides every existing result fragment and shows this one, and only after that is the
        // keyword handed over.
        initGoodsFragment();
        switchFragment(goodsSeachFragment);
        goodsSeachFragment.setKeyWord(keyWord);
    }

    private void seatchVideo(String keyWord){
        initSmallFragment();
        switchFragment(smallview_search);
        smallview_search.setKeyWords(keyWord);
    }

    private void searchNew(String keyWord){
        initNewsSearchFragment();
        switchFragment(news_search);
        news_search.setKeyWords(keyWord);
    }

    /**
     * Adds the fragment to search_content_layout only once; later calls reuse the field, so each
     * category keeps one fragment instance for the life of the activity.
     */
    private void initNewsSearchFragment(){
        if (news_search == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            news_search = new NewsSearchFragment();
            fragmentTransaction.add(R.id.search_content_layout,news_search);
            fragmentTransaction.commit();
        }
    }

    private void initSmallFragment(){
        if (smallview_search == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            smallview_search=new SmallVideoSearchFragment();
            fragmentTransaction.add(R.id.search_content_layout,smallview_search);
            fragmentTransaction.commit();
        }
    }

    private void initGoodsFragment() {
        if (goodsSeachFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            goodsSeachFragment = new GoodsSeachFragment();
            fragmentTransaction.add(R.id.search_content_layout, goodsSeachFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * hideFragment hides every fragment created so far, the target included, and show in the same
     * transaction leaves the target as the only visible one.
     */
    private void switchFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragment(fragmentTransaction);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    /**
     * The null checks skip categories not yet searched, whose fragments have not been added.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (news_search != null) {
            fragmentTransaction.hide(news_search);
        }
        if (smallview_search != null) {
            fragmentTransaction.hide(smallview_search);
        }
        if (goodsSeachFragment != null) {
            fragmentTransaction.hide(goodsSeachFragment);
        }
    }
}
