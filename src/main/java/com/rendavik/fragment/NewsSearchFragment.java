/*
 * Shows a paged article search list with pull-to-refresh and load-more, plus like/unlike toggles
 * and a comment box. A search starts at page 1 when setKeyWords is called; refresh and load-more
 * change pageIndex and go through initData, which calls searchArticle only once a keyword exists.
 * Page 1 results replace mList and later pages are appended, with load-more left on only after a
 * full page arrives. Like, unlike and comment replies change the Article objects held in mList and
 * redraw the adapter. PublicRefrash events received on EventBus between onCreate and onDestroy
 * copy counters from an article changed elsewhere into its row.
 */
package com.rendavik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.rendavik.adapter.ArticleAdapter;
import com.rendavik.adapter.MineZanAdapter;
import com.rendavik.bean.Article;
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

public class NewsSearchFragment extends BaseFragment {

    private SwipeRecyclerView recyclerView;

    /**
     * One-based page to request next: refresh and a new keyword reset it to 1, load-more adds one,
     * and a failed later page steps it back.
     */
    private int pageIndex = 1;
    /**
     * Page size sent with each request and compared with the reply size: a reply of 7 articles is
     * below 10, so load-more is turned off.
     */
    private int pageNum = 10;

    /**
     * The same list instance is given to ArticleAdapter in initView and is only cleared or
     * appended in place, so the adapter always reads the current results.
     */
    private List<Article> mList = new ArrayList<>();
    private ArticleAdapter adapter;

    private String keyWord;

    /**
     * Article whose like button was tapped last; the comment box posts its comment against this
     * article.
     */
    private Article mArticle;
    private LinearLayout inputLayout;
    private EditText inputTxt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so refrashData gets events for
        // the fragment's whole life, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        inputLayout = (LinearLayout) view.findViewById(R.id.inuput_layout);
        inputTxt = (EditText) view.findViewById(R.id.input_text);

        // initView must run first because initData and initListener both use the recyclerView and
        // adapter it creates; with no keyword yet, initData only stops the spinner that initView
        // turned on.
        initView(view);
        initData();
        initListener();
        return view;
    }

    private void initListener() {

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the reply clear mList rather than append to it.
                pageIndex = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // If this page fails, onFailure lowers pageIndex again so the next load-more asks
                // for the same page.
                pageIndex++;
                initData();
            }
        });

        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change closes the comment box and throws away its unsent text.
                hideInputLayout();
            }
        });

        inputTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key submits; the text is posted as a top-level comment (parent id
                // 0) on mArticle.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String content = v.getText().toString();
                    addArticleComment(content, 0, mArticle);
                }
                return false;
            }
        });

        adapter.addOnDianZanListener(new MineZanAdapter.onDianZanListener() {
            @Override
            public void onClick(int position) {
                // The tapped article is kept in mArticle for the comment box; the like and unlike
                // callbacks update the article that was passed in.
                mArticle = mList.get(position);
                // An is_like of 0 sends a like; any other value sends an unlike.
                if (mArticle.getIs_like() == 0) {
                    addZan(mArticle);
                } else {
                    removeZan(mArticle);
                }
            }
        });
    }

    /**
     * Shows the comment box, gives the text field focus and asks the window to keep the soft
     * keyboard visible.
     */
    private void showInputLayout() {
        inputLayout.setVisibility(View.VISIBLE);
        inputTxt.setFocusable(true);//这句就是设置文本框可获取焦点用的
        inputTxt.setFocusableInTouchMode(true);  
        inputTxt.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void hideInputLayout() {
        // Clearing the text here means the box opens empty next time.
        inputTxt.getText().delete(0, inputTxt.getText().toString().length());
        inputTxt.clearFocus();
        inputLayout.setVisibility(View.GONE);
    }


    /**
     * Calls searchArticle directly instead of initData, so the request is sent without initData's
     * keyword check.
     */
    public void setKeyWords(String keyWords) {
        keyWord = keyWords;
        pageIndex = 1;
        searchArticle();
    }

    private void initData() {
        // No request is sent until a keyword has been set, so refresh and load-more only stop
        // the spinner before that.
        if (!TextUtils.isEmpty(keyWord)) {
            searchArticle();
        } else {
            recyclerView.setRefreshing(false);
        }
    }

    private void searchArticle() {
        // Snapshot of the requested page for the callbacks: if load-more sends page 3 and a
        // refresh then sets pageIndex to 1, the page 3 reply sees 3 != 1 and is ignored.
        final int page = pageIndex;
        OkHttpRequest.getInstance().articleList("/article/list", keyWord,
                pageNum, pageIndex, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        // A reply for a page that a refresh has since replaced is dropped.
                        if (page != pageIndex) return;
                        recyclerView.setRefreshing(false);
                        // Page 1 is left as is; a failed page 3 drops pageIndex to 2, so the next
                        // load-more asks for page 3 again.
                        if (pageIndex > 1) pageIndex--;
                    }

                    @Override
                    public void onResponse(String response) {
                        // A reply for a page that a refresh has since replaced is dropped.
                        if (page != pageIndex) return;
                        recyclerView.setRefreshing(false);
                        try {
                            JSONObject productObject = new JSONObject(response);
                            // A reply without "data" turns load-more off and leaves the current
                            // list untouched.
                            if (productObject == null || !productObject.has("data")) {
                                recyclerView.setLoadMoreEnable(false);
                                return;
                            }
                            // The "data" string is parsed by Gson, with TypeToken carrying the
                            // List<Article> element type that a plain class literal would lose.
                            List<Article> list = AppManager.getGson().fromJson(productObject.
                                    getString("data"), new TypeToken<List<Article>>() {
                            }.getType());

                            if (list != null) {
                                // Page 1 replaces the old results; any later page is added after
                                // them.
                                if (pageIndex == 1) {
                                    mList.clear();
                                    mList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    mList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }

                                // A short page means there is nothing more to load
                                if (list.size() < pageNum) {
                                    recyclerView.setLoadMoreEnable(false);
                                } else {
                                    recyclerView.setLoadMoreEnable(true);
                                }
                            } else {
                                recyclerView.setLoadMoreEnable(false);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON leaves the list and load-more state as they were; the
                            // spinner was already stopped above.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView(View view) {
        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.recycler);
        recyclerView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        setRecycleView(recyclerView);
        // The spinner starts on and is turned off by initData when there is no keyword, or by the
        // search callbacks.
        recyclerView.setRefreshing(true);
        adapter = new ArticleAdapter(getActivity(), mList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Gives the list a vertical linear layout and a SimpleFooterView for the load-more footer.
     */
    public void setRecycleView(SwipeRecyclerView recyclerView) {
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setFooterView(new SimpleFooterView(getActivity()));
    }

    /**
     * 添加评论
     *
     * @param content
     */
    private void addArticleComment(String content, int parentCommentId, Article article) {
        // Posts the current user's id, the article id, the parent comment id and the text.
        OkHttpRequest.getInstance().addArticleComment("/product/addComment",
                AppManager.getUserInfo().getUser_id(), article.getArt_id(),
                parentCommentId, content, new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Any reply, whatever its content, closes the box and reloads from page 1
                        // so the article's new comment count is fetched.
                        hideInputLayout();
                        pageIndex = 1;
                        initData();
                    }
                });
    }

    /**
     * 取消点赞
     */
    private void removeZan(final Article article) {
        OkHttpRequest.getInstance().removeCollection("/collection/remove",
                AppManager.getUserInfo().getUser_id(),
                article.getArt_id(), 2, 0,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject productObject = new JSONObject(response);
                            if (productObject == null) return;
                            // An unlike, as a like, is applied locally only when the server
                            // returns state 10000.
                            if (productObject.has("state") && productObject.getInt("state") == HttpContants.SUCCESS_CODE) {
                                // The local counter and flag are changed only after the server
                                // confirms, and the whole list is redrawn.
                                article.setCollection_num(article.getCollection_num() - 1);
                                article.setIs_like(0);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 添加点赞
     */
    private void addZan(final Article article) {
        OkHttpRequest.getInstance().addCollection("/collection/addCollection",
                AppManager.getUserInfo().getUser_id(),
                article.getArt_id(), 2, 0,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Returns with nothing changed when the reply has no state or a state
                            // other than HttpContants.SUCCESS_CODE.
                            if (jsonObject == null || !jsonObject.has("state") || jsonObject.getInt("state") != HttpContants.SUCCESS_CODE) return;
                            // The confirmed like marks the article liked and raises its collection
                            // count by one.
                            article.setIs_like(1);
                            article.setCollection_num(article.getCollection_num() + 1);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refrashData(PublicRefrash publicRefrash) {
        // Drops the event when it is null or its position is past the adapter's item count or
        // outside mList.
        if (publicRefrash == null) return;
        if (adapter.getItemCount() < publicRefrash.getPosition()) return;
        if (publicRefrash.getPosition() < 0 || publicRefrash.getPosition() >= mList.size()) return;

        Article article = publicRefrash.getArticle();
        if (article == null) return;

        int p = publicRefrash.getPosition();
        // The counters are copied only when the article at that position still has the same
        // art_id, so a position that a reload has since moved to another article is ignored.
        if (mList.get(p).getArt_id() == article.getArt_id()) {
            mList.get(p).setComment_num(article.getComment_num());
            mList.get(p).setCollection_num(article.getCollection_num());
            mList.get(p).setIs_like(article.getIs_like());
            mList.get(p).setShare_num(article.getShare_num());
            // Only the changed row is redrawn, not the whole list.
            adapter.notifyItemChanged(p);
        }
    }
}
