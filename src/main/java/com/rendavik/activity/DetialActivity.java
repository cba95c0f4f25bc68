/*
 * Shows one post, either a product entry or an article, with its author header, photo grid and
 * paged comment list, and lets the user comment, reply, report, copy, like and share. The post
 * arrives as one of four serialized intent extras. getIntentData picks the ids and class_id from
 * that extra, and initView fills the header and builds the adapter over mList. initEvent then
 * wires the input box, paging, item dialog, share popup and like button. Network callbacks change
 * the shared model objects and post a PublicRefrash event carrying the row position from the
 * intent, and a back press writes the post to local LitePal footprint tables.
 */
package com.rendavik.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendavik.R;
import com.rendavik.adapter.DetialAdapter;
import com.rendavik.adapter.MineZanGridViewAdapter;
import com.rendavik.base.BaseActivity;
import com.rendavik.bean.Article;
import com.rendavik.bean.Comment;
import com.rendavik.bean.Goods;
import com.rendavik.bean.MineZan;
import com.rendavik.bean.Photo;
import com.rendavik.bean.ZuJi;
import com.rendavik.bean.ZuJiInfo;
import com.rendavik.datamanager.AppManager;
import com.rendavik.eventbus.PublicRefrash;
import com.rendavik.network.HttpContants;
import com.rendavik.network.OkHttpRequest;
import com.rendavik.network.base.CallBackUtil;
import com.rendavik.utils.IntentUtils;
import com.rendavik.utils.LoadImageUtil;
import com.rendavik.utils.ShareUtils;
import com.rendavik.widget.NoScrollGridView;
import com.rendavik.widget.SwipeRecyclerView;
import com.rendavik.widget.dialog.ReplyOrCopyDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 详情页
 */

public class DetialActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Server ids used by the comment requests; prod_id serves class 0 and art_id serves class 2.
     * Both stay 0 when the source is class 1.
     */
    private long prod_id, art_id;
    /**
     * Chooses the endpoint family: 0 goes to the product calls, 2 to the article calls, and 1 has
     * no comment load, reply or top-level comment request. It is set first in getIntentData and
     * then recomputed in initView.
     */
    private int class_id;
    /**
     * The comment that the next submission replies to; null makes the submission a top-level
     * comment. It is set when a list item is tapped and cleared when the comment bar is tapped.
     */
    private Comment currentComment;
    private ReplyOrCopyDialog recplyAndCopyDialog;
    private DetialAdapter commentAdapter;
    private LinearLayout inputLayout, bottomLayout, dianZanLayout, shareLayout;
    private EditText inputText;

    private SwipeRecyclerView recycelView;
    /**
     * currentPage is 1-based. It is advanced before each load-more request and rolled back by one
     * when that request fails.
     */
    private int pageSize = 10, currentPage = 1;
    /**
     * The adapter receives this same list instance, so responses clear and append to it in place
     * and then notify the adapter instead of passing it a new list.
     */
    private List<Comment> mList = new ArrayList<>();
    private LinearLayout pinglunLaoyot;
    private ImageView zanIcon;
    private boolean zanFlag = false;
    private Goods mGoods;
    private Article article;
    private MineZan mineZan;
    private ZuJiInfo zuJiInfo;
    private TextView commentNum;
    /**
     * 1 means liked. It is taken from the last non-null source in initView and then kept in step
     * by addZan and removeZan.
     */
    private int isLike;
    /**
     * Row position from the "position" extra, defaulting to 0, which is sent back in every
     * PublicRefrash event.
     */
    private int currentPositon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detial);
        // Must run before initView, which reads the model fields it fills. initEvent comes last
        // because it attaches listeners to the views and the adapter that initView creates.
        getIntentData();
        initView();
        initEvent();
    }

    private void initView() {
        inputLayout = (LinearLayout) findViewById(R.id.inuput_layout);
        inputText = (EditText) findViewById(R.id.input_text);

        // Inflated with no parent because the adapter takes it as a header row above the comments.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_detail_head_layout, null);
        bottomLayout = (LinearLayout) findViewById(R.id.detail_bottom_layout);
        dianZanLayout = (LinearLayout) findViewById(R.id.detail_dian_zan_layout);
        zanIcon = (ImageView) findViewById(R.id.detail_zan_icon);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        pinglunLaoyot = (LinearLayout) findViewById(R.id.detail_pinglun_layout);
        pinglunLaoyot = (LinearLayout) findViewById(R.id.detail_pinglun_layout);
        CircleImageView imageView = (CircleImageView) headView.findViewById(R.id.head_view);
        TextView name = (TextView) headView.findViewById(R.id.user_name);
        TextView time = (TextView) headView.findViewById(R.id.user_time);
        TextView content = (TextView) headView.findViewById(R.id.desc);
        NoScrollGridView imageGirdview = (NoScrollGridView) headView.findViewById(R.id.gridview);
        commentNum = (TextView) headView.findViewById(R.id.comment_num);
        // The four source blocks run one after another, so if more than one extra were present the
        // last block's values would be the ones shown.
        if (mGoods != null) {
            isLike = mGoods.getIs_like();
            LoadImageUtil.displayImage(this, mGoods.getUser_head_photo(), imageView);
            name.setText(mGoods.getUser_nick_name());
            time.setText(mGoods.getUpdate_time());
            content.setText(mGoods.getProd_content());
            commentNum.setText(String.valueOf(mGoods.getComment_num()));
            MineZanGridViewAdapter detailPhotoAdapter = new MineZanGridViewAdapter(mGoods.getProd_image_url(), this);
            imageGirdview.setAdapter(detailPhotoAdapter);
        }
        if (article != null) {
            isLike = article.getIs_like();
            LoadImageUtil.displayImage(this, article.getHead_img(), imageView);
            name.setText(article.getUser_nick_name());
            time.setText(article.getArt_time());
            content.setText(article.getArt_content());
            commentNum.setText(String.valueOf(article.getComment_num()));
            MineZanGridViewAdapter detailPhotoAdapter = new MineZanGridViewAdapter(article.getArt_content_url(), this);
            imageGirdview.setAdapter(detailPhotoAdapter);
        }
        //我的-》赞 和点赞列表
        if (mineZan != null) {
            isLike = mineZan.getIs_like();
            LoadImageUtil.displayImage(this, mineZan.getAuthor_head_img(), imageView);
            name.setText(mineZan.getAuthor_nickname());
            time.setText(mineZan.getTime());
            content.setText(mineZan.getContent());
            commentNum.setText(String.valueOf(mineZan.getComment_num()));
            MineZanGridViewAdapter detailPhotoAdapter = new MineZanGridViewAdapter(mineZan.getContent_url(), this);
            imageGirdview.setAdapter(detailPhotoAdapter);
        }

        //足迹跳转页面
        if (zuJiInfo != null) {
            isLike = zuJiInfo.getIs_like();
            LoadImageUtil.displayImage(this, zuJiInfo.getAuthor_head_img(), imageView);
            name.setText(zuJiInfo.getName());
            time.setText(zuJiInfo.getTime());
            content.setText(zuJiInfo.getContent());
            commentNum.setText(String.valueOf(zuJiInfo.getComment_num()));
            // Footprint rows keep their photos as Photo objects, so the paths are flattened into
            // the string list that the grid adapter takes.
            List<String> photoList = new ArrayList<>();
            for (Photo p : zuJiInfo.getPhotoList()) {
                photoList.add(p.getPath());
            }
            MineZanGridViewAdapter detailPhotoAdapter = new MineZanGridViewAdapter(photoList, this);
            imageGirdview.setAdapter(detailPhotoAdapter);
        }

        // Picks the pressed or plain like icon from whichever source set isLike. With no source,
        // isLike stays 0 and the plain icon shows.
        if (isLike == 1) {
            zanIcon.setImageResource(R.mipmap.zan_press);
        } else {
            zanIcon.setImageResource(R.mipmap.zan);
        }

        recycelView = (SwipeRecyclerView) findViewById(R.id.detail_swipe);
        // The indicator stays on until a comment request's success or failure callback turns it
        // off, or getProductComment does for class 1, which has no request.
        recycelView.setRefreshing(true);
        setRecycleView(recycelView);

        // Resolves the id and class given to the adapter, in the same source order as above. Goods
        // forces class 0 and article forces class 2, while MineZan and zuJiInfo carry their own
        // class, so the last present source wins.
        long relation_id = 0;
        class_id = 0;
        if (mGoods != null) {
            relation_id = mGoods.getProd_id();
            class_id = 0;
        }
        if (article != null) {
            relation_id = article.getArt_id();
            class_id = 2;
        }
        if (mineZan != null) {
            class_id = mineZan.getClass_id();
            relation_id = mineZan.getRelation_id();
        }

        if (zuJiInfo != null) {
            class_id = zuJiInfo.getClass_id();
            relation_id = zuJiInfo.getZujiId();
        }
        // The adapter gets mList itself, plus the id, class and like state resolved here.
        commentAdapter = new DetialAdapter(this, mList, relation_id, class_id, isLike);
        commentAdapter.addHeader(headView);
        recycelView.setAdapter(commentAdapter);

        // The first load asks for page 1; it clears the refresh indicator when it finishes.
        getProductComment();
    }

    @Override
    public void setRecycleView(SwipeRecyclerView recyclerView) {
        // Vertical list, with the header as its first row.
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
    }


    private void initEvent() {
        pinglunLaoyot.setOnClickListener(this);
        // On the keyboard's done action, the text is sent as a reply when a comment was chosen, or
        // as a top-level comment otherwise. The text is read before showBottomLayout clears the
        // box, so this order matters. Returning false leaves the default editor handling in place.
        inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideInput(getContext());
                    if (currentComment != null) {
                        int commentId = currentComment.getCom_id();
                        replyComment(inputText.getText().toString(), commentId);
                    } else {
                        //评论
                        addProductComment(inputText.getText().toString());
                    }
                    showBottomLayout();
                }
                return false;
            }
        });

        // Both swipe gestures go through getProductComment, which reads currentPage and class_id
        // at call time.
        recycelView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, whose response replaces mList instead of appending
                // to it.
                currentPage = 1;
                getProductComment();
            }

            @Override
            public void onLoadMore() {
                // Advances first so getProductComment asks for the next page; a failed load rolls
                // this back. Example: with page 2 loaded, load-more asks for page 3. If that
                // fails, currentPage returns to 2 and the next load-more asks for page 3 again.
                currentPage++;
                getProductComment();
            }
        });

        // A tap opens the reply, copy and report dialog for that item; a long press does nothing.
        commentAdapter.setOnItemClickListener(new DetialAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                showReplyOrCopyDialog(position);
            }

            @Override
            public void onLongClick(int position) {

            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePop();
            }
        });


        // Any scroll state change hides the input box and clears its text, so a draft is lost once
        // the list moves.
        recycelView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                showBottomLayout();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Toggles the like: a liked post sends a remove request, and anything else sends an add
        // request. The icon and counts change only after the server answers with the success
        // state.
        dianZanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the isLike field. addZan and removeZan keep both the field and
                // the models' is_like current; a footprint source has only the field, the others
                // read their model.
                int isLike = DetialActivity.this.isLike;
                if (mGoods != null) {
                    isLike = mGoods.getIs_like();
                } else if (article != null) {
                    isLike = article.getIs_like();
                } else if (mineZan != null) {
                    isLike = mineZan.getIs_like();
                }
                if (isLike == 1) {
                    removeZan();
                } else {
                    addZan(1);
                }
            }
        });

    }

    /**
     * Reads the source extras. Goods and article set their own ids. MineZan and zuJiInfo carry a
     * class_id that sends their id to prod_id for class 0 or to art_id for class 2, while class 1
     * sets neither. Each present source also sets the title, and later sources overwrite earlier
     * ones.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        currentPositon = intent.getIntExtra("position", 0);
        mGoods = (Goods) intent.getSerializableExtra("goods");
        article = (Article) intent.getSerializableExtra("article");
        zuJiInfo = (ZuJiInfo) intent.getSerializableExtra("zuJiInfo");
        if (mGoods != null) {
            prod_id = mGoods.getProd_id();
            titleView.setText(mGoods.getUser_nick_name());
        }
        if (article != null) {
            art_id = article.getArt_id();
            titleView.setText(article.getUser_nick_name());
        }
        mineZan = (MineZan) intent.getSerializableExtra("MineZan");
        if (mineZan != null) {
            class_id = mineZan.getClass_id();
            if (class_id == 0) {
                prod_id = mineZan.getRelation_id();
            } else if (class_id == 1) {
            } else if (class_id == 2) {
                art_id = mineZan.getRelation_id();
            }
            titleView.setText(mineZan.getAuthor_nickname());
        }
        if (zuJiInfo != null) {
            class_id = zuJiInfo.getClass_id();
            if (class_id == 0) {
                prod_id = zuJiInfo.getZujiId();
            } else if (class_id == 1) {
            } else if (class_id == 2) {
                art_id = zuJiInfo.getZujiId();
            }
            titleView.setText(zuJiInfo.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // Records the visit before the superclass handles the back press; this is the only caller
        // of saveZuJiInfo in this class.
        saveZuJiInfo();
        super.onBackPressed();
    }

    /**
     * The event carries the current model objects, so counter and like-flag changes made here
     * reach whoever receives it. zuJiInfo is not part of the event.
     */
    private void refrashDataList() {
        EventBus.getDefault().post(new PublicRefrash(currentPositon, mGoods, article, mineZan));
    }

    /**
     * Writes a local visit record. A ZuJi row keyed by the formatted date is created once per day,
     * and the key holds only month and day, so a visit on 5 March gives "03月05日". Then a ZuJiInfo
     * for the goods or article is inserted, or, if one with the same class and id already exists,
     * only its cuttentTime is updated. Photos are stored only when none exist yet for that class
     * and id. A footprint or MineZan source with no goods or article adds only the day row.
     */
    private void saveZuJiInfo() {
        List<Photo> photoList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        ZuJi zuJi = new ZuJi();
        List<ZuJi> zuJiList = DataSupport.where("time = ?", sdf.format(new Date())).find(ZuJi.class);
        if (zuJiList.size() <= 0) {
            zuJi.setTime(sdf.format(new Date()));
            zuJi.save();
        }

        // This local shadows the zuJiInfo field, so a footprint source's own object is not changed
        // here.
        ZuJiInfo zuJiInfo = new ZuJiInfo();
        zuJiInfo.setCuttentTime(sdf.format(new Date()));
        if (mGoods != null) {
            prod_id = mGoods.getProd_id();
            zuJiInfo.setClass_id(0);
            zuJiInfo.setZujiId(prod_id);
            zuJiInfo.setContent(mGoods.getProd_content());
            zuJiInfo.setName(mGoods.getUser_nick_name());
            // The first product image becomes the icon; with no images, the author's head photo is
            // used instead.
            if (mGoods.getProd_image_url().size() > 0) {
                zuJiInfo.setIconPath(mGoods.getProd_image_url().get(0));
            } else {
                zuJiInfo.setIconPath(mGoods.getUser_head_photo());
            }
            zuJiInfo.setComment_num(mGoods.getComment_num());
            zuJiInfo.setAuthor_head_img(mGoods.getUser_head_photo());
            zuJiInfo.setTime(mGoods.getUpdate_time());
            zuJiInfo.setCuttentTime(sdf.format(new Date()));

            // If a class 0 record for this product already exists, only its visit time is
            // refreshed, so its other stored fields keep their first-saved values.
            List<ZuJiInfo> list = DataSupport.where("class_id = ? and zujiId = ?", "0", String.valueOf(mGoods.getProd_id())).find(ZuJiInfo.class);
            if (list.size() > 0) {
                ContentValues vaules = new ContentValues();
                vaules.put("cuttentTime", sdf.format(new Date()));
                DataSupport.updateAll(ZuJiInfo.class, vaules, "class_id = ? and zujiId = ?", "0", String.valueOf(mGoods.getProd_id()));
            } else {
                zuJiInfo.save();
            }

            // Skipping when any photo row already exists keeps repeat visits from storing the
            // photo set twice.
            List<Photo> tempPhotoList = DataSupport.where("class_id = ? and photoId = ?", "0", String.valueOf(prod_id)).find(Photo.class);
            if (tempPhotoList.size() == 0) {
                List<String> prod_image_url = mGoods.getProd_image_url();
                for (String path : prod_image_url) {
                    Photo photo = new Photo();
                    photo.setClass_id(0);
                    photo.setPath(path);
                    photo.setPhotoId(prod_id);
                    photoList.add(photo);
                }
            }
        } else if (article != null) {
            art_id = article.getArt_id();
            zuJiInfo.setClass_id(2);
            zuJiInfo.setZujiId(art_id);
            zuJiInfo.setContent(article.getArt_content());
            zuJiInfo.setName(article.getUser_nick_name());
            if (article.getArt_content_url().size() > 0) {
                zuJiInfo.setIconPath(article.getArt_content_url().get(0));
            } else {
                zuJiInfo.setIconPath(article.getHead_img());
            }
            zuJiInfo.setComment_num(article.getComment_num());
            zuJiInfo.setAuthor_head_img(article.getHead_img());
            zuJiInfo.setTime(article.getArt_time());
            zuJiInfo.setCuttentTime(sdf.format(new Date()));

            // Same insert-or-update as the product branch, using class 2 and the article id.
            List<ZuJiInfo> list = DataSupport.where("class_id = ? and zujiId = ?", "2", String.valueOf(article.getArt_id())).find(ZuJiInfo.class);
            if (list.size() > 0) {
                ContentValues vaules = new ContentValues();
                vaules.put("cuttentTime", sdf.format(new Date()));
                DataSupport.updateAll(ZuJiInfo.class, vaules, "class_id = ? and zujiId = ?", "2", String.valueOf(article.getArt_id()));
            } else {
                zuJiInfo.save();
            }

            List<Photo> tempPhotoList = DataSupport.where("class_id = ? and photoId = ?", "2", String.valueOf(art_id)).find(Photo.class);
            if (tempPhotoList.size() == 0) {
                List<String> art_content_url = article.getArt_content_url();
                for (String path : art_content_url) {
                    Photo photo = new Photo();
                    photo.setClass_id(2);
                    photo.setPath(path);
                    photo.setPhotoId(art_id);
                    photoList.add(photo);
                }
            }
        }
        // Saves the photos collected above. The list is empty when rows already existed or the
        // source is neither goods nor article.
        DataSupport.saveAll(photoList);
    }

    /**
     * Loads one page of comments for class 0 or 2. page snapshots currentPage so the callbacks can
     * drop a stale reply: if a refresh sets currentPage back to 1 while page 3 is in flight, the
     * page 3 reply sees 3 != 1 and is ignored. Load-more is enabled only when a full page comes
     * back: 10 comments with pageSize 10 enable it, while 7 disable it.
     */
    private void getProductComment() {
        final int page = currentPage;
        if (class_id == 0) {
            OkHttpRequest.getInstance().getProductComment("/product/getComment", prod_id, pageSize, currentPage, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // On failure a later page is rolled back so the next load-more retries it;
                    // page 1 stays at 1.
                    if (page != currentPage) return;
                    recycelView.setRefreshing(false);
                    if (currentPage > 1) currentPage--;
                }

                @Override
                public void onResponse(String response) {
                    // A reply for a page that a refresh has since replaced.
                    if (page != currentPage) return;
                    recycelView.setRefreshing(false);
                    try {
                        JSONObject productObject = new JSONObject(response);
                        // A body without a data key leaves the list and load-more state unchanged,
                        // and a malformed body is only logged.
                        if (productObject != null && productObject.has("data")) {
                            List<Comment> list = AppManager.getGson().fromJson(productObject.getString("data"), new TypeToken<List<Comment>>() {
                            }.getType());
                            if (list != null) {
                                // Page 1 replaces the list, so a refresh after new comments shows
                                // them without duplicates; later pages append.
                                if (currentPage == 1) {
                                    mList.clear();
                                    mList.addAll(list);
                                } else {
                                    mList.addAll(list);
                                    if (mList.size() < pageSize) {
                                        recycelView.setLoadMoreEnable(false);
                                    }
                                }
                                commentAdapter.notifyDataSetChanged();
                                if (list.size() < pageSize) {
                                    recycelView.setLoadMoreEnable(false);
                                } else {
                                    recycelView.setLoadMoreEnable(true);
                                }
                            } else {
                                recycelView.setLoadMoreEnable(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (class_id == 2) {
            OkHttpRequest.getInstance().getArticleComment("/article/getComment", art_id, pageSize, currentPage, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    // Same stale-reply check and page rollback as the product branch.
                    if (page != currentPage) return;
                    recycelView.setRefreshing(false);
                    if (currentPage > 1) currentPage--;
                }

                @Override
                public void onResponse(String response) {
                    // A reply for a page that a refresh has since replaced.
                    if (page != currentPage) return;
                    recycelView.setRefreshing(false);
                    try {
                        JSONObject productObject = new JSONObject(response);
                        if (productObject != null && productObject.has("data")) {
                            List<Comment> list = AppManager.getGson().fromJson(productObject.getString("data"), new TypeToken<List<Comment>>() {
                            }.getType());
                            if (list != null) {
                                // Same replace-or-append rule as the product branch; here
                                // load-more is decided before the adapter is notified.
                                if (currentPage == 1) {
                                    mList.clear();
                                    mList.addAll(list);
                                } else {
                                    mList.addAll(list);
                                }
                                if (list.size() < pageSize) {
                                    recycelView.setLoadMoreEnable(false);
                                } else {
                                    recycelView.setLoadMoreEnable(true);
                                }
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                recycelView.setLoadMoreEnable(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (class_id == 1) {
            // Class 1 has no comment request here, so this only clears the indicator that initView
            // turned on.
            recycelView.setRefreshing(false);
        }
    }


    /**
     * position indexes mList directly. The dialog is created once and reused, and it reports its
     * button taps to this activity's onClick, which reads the currentComment set here.
     */
    private void showReplyOrCopyDialog(int position) {
        currentComment = mList.get(position);
        if (recplyAndCopyDialog == null) {
            recplyAndCopyDialog = new ReplyOrCopyDialog(this);
            recplyAndCopyDialog.addClickListener(this);
        }
        recplyAndCopyDialog.show();
    }

    //打开底部分享界面
    private void showSharePop() {
        // Builds a full-width focusable popup at the bottom of the window and dims the activity to
        // half alpha while it shows. Full alpha is restored from the dismiss listener, so every
        // way of closing the popup undims. The two share buttons pass type 0 and type 1 to send.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_share_layout, null);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable());
        pop.showAtLocation(inputLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        backgroundAlpha(0.5f);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        view.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        view.findViewById(R.id.wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(pop, 0);
            }
        });


        view.findViewById(R.id.wechat_cicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(pop, 1);
            }
        });
    }

    /**
     * Asks the server for a share URL for this post, then hands it to ShareUtils with the post
     * text and a title prefix chosen by class. The popup is closed before the request, and a
     * failed request shows nothing.
     */
    private void send(PopupWindow pop, final int type) {
        int classId = 0;
        long relation_id = 0;
        // Here article takes precedence over goods. A footprint or mineZan source takes the
        // class_id that getIntentData read from it.
        if (article != null) {
            classId = 2;
            relation_id = article.getArt_id();
        } else if (mGoods != null) {
            classId = 0;
            relation_id = mGoods.getProd_id();
        } else if (zuJiInfo != null) {
            classId = class_id;
            relation_id = zuJiInfo.getZujiId();
        } else if (mineZan != null) {
            classId = class_id;
            relation_id = mineZan.getRelation_id();
        }
        pop.dismiss();
        // Copied into a final local so the anonymous callback can read it.
        final int finalClassId = classId;
        OkHttpRequest.getInstance();
        // getShareUrl is called statically, and the result of the getInstance call before it is
        // not kept.
        OkHttpRequest.getShareUrl("/user/getShareUrl", AppManager.getUserInfo().getUser_id(), classId, relation_id, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        // getString throws JSONException when url is missing, and the catch below
                        // only logs it, so no share and no count change happen.
                        String url = jsonObject.getString("url");
                        if (mGoods != null) {
                            ShareUtils.shareSelect((Activity) getContext(), url, type, mGoods.getProd_content(), "信息来自好价," + mGoods.getUser_nick_name());
                        } else if (article != null) {
                            ShareUtils.shareSelect((Activity) getContext(), url, type, article.getArt_content(), "信息来自讨论," + article.getUser_nick_name());
                        } else if (zuJiInfo != null) {
                            // For footprint and MineZan sources the prefix follows the class: 0
                            // gets the product prefix, and any other class gets the article
                            // prefix.
                            if (finalClassId == 0) {
                                ShareUtils.shareSelect((Activity) getContext(), url, type, zuJiInfo.getContent(), "信息来自好价," + zuJiInfo.getName());
                            } else {
                                ShareUtils.shareSelect((Activity) getContext(), url, type, zuJiInfo.getContent(), "信息来自讨论," + zuJiInfo.getName());
                            }
                        } else if (mineZan != null) {
                            if (finalClassId == 0) {
                                ShareUtils.shareSelect((Activity) getContext(), url, type, mineZan.getContent(), "信息来自好价," + mineZan.getAuthor_nickname());
                            } else {
                                ShareUtils.shareSelect((Activity) getContext(), url, type, mineZan.getContent(), "信息来自讨论," + mineZan.getAuthor_nickname());
                            }
                        }
                        // Only goods, article and MineZan sources count the share; a footprint
                        // source only triggers the event.
                        if (mGoods != null) {
                            mGoods.setShare_num(mGoods.getShare_num() + 1);
                        } else if (article != null) {
                            article.setShare_num(article.getShare_num() + 1);
                        } else if (mineZan != null) {
                            mineZan.setShare_num(mineZan.getShare_num() + 1);
                        }
                        refrashDataList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of this activity's window, where 1 is opaque. FLAG_DIM_BEHIND is added
        // on every call, including the restore to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.detail_pinglun_layout:
                // Clearing the target makes the next submission a top-level comment instead of a
                // reply.
                currentComment = null;
                showInputLayout("评论：");
                break;
            case R.id.comment_id:
                if (recplyAndCopyDialog.isShowing()) {
                    recplyAndCopyDialog.dismiss();
                }
                // Maps class_id to the type passed to the report screen: class 0 gives 1, class 2
                // gives 4, and any other class gives 0. Nothing opens when no comment is chosen.
                int id = 0;
                if (class_id == 0) {
                    id = 1;
                } else if (class_id == 2) {
                    id = 4;
                }
                if (currentComment != null)
                    IntentUtils.gotoReportAnswerActivity(this, currentComment.getUser_nick_name(), currentComment.getUser_id(), currentComment.getCom_id(), id, currentComment.getCom_content());
                break;
            case R.id.reply_id:
                if (recplyAndCopyDialog.isShowing()) {
                    recplyAndCopyDialog.dismiss();
                }
                // Relies on the currentComment set by showReplyOrCopyDialog; the hint names the
                // person being replied to.
                String commentName = currentComment.getUser_nick_name();
                showInputLayout("回复 " + commentName + ":");
                break;
            case R.id.copy_id:
                if (recplyAndCopyDialog.isShowing()) {
                    recplyAndCopyDialog.dismiss();
                }
                String commentCopy = currentComment.getCom_content();
                copyContent(commentCopy);
                break;
        }
    }

    //点击评论按钮，编辑框出现，评论布局消失
    private void showInputLayout(String name) {
        // Swaps the bottom action bar for the input box, sets the hint and calls showInput2 with
        // the box.
        bottomLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        inputText.setHint(name);
        showInput2(this, inputText);
    }


    //隐藏输入布局和输入框
    private void showBottomLayout() {
        // Empties the box before hiding it, so every return to the bottom bar throws away typed
        // text.
        inputText.getText().delete(0, inputText.getText().toString().length());
        inputLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }


    //二级评论
    private void replyComment(String content, int com_id) {
        // For class 1 neither branch matches, so the reply is not sent.
        if (class_id == 0) {
            addProductComment(content, com_id);
        } else if (class_id == 2) {
            addAriticleComment(content, com_id);
        }
    }

    //一级评论
    private void addProductComment(String content) {
        // Despite its name this routes by class, and parent id 0 marks a top-level comment; class
        // 1 sends nothing.
        if (class_id == 0) {
            addProductComment(content, 0);
        } else if (class_id == 2) {
            addAriticleComment(content, 0);
        }
    }

    //复制
    private void copyContent(String content) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText(null, content));
        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
    }

    //评论文章
    private void addAriticleComment(String content, final int parentCommentId) {
        // Posts a comment on art_id under the current user's id, where parentCommentId 0 means
        // top-level. On the success state the list reloads from page 1, and only a top-level
        // comment raises the shown count and posts the event. A failure shows a short toast; a
        // response without the success state does nothing.
        OkHttpRequest.getInstance().addArticleComment("/article/addComment", AppManager.getUserInfo().getUser_id(), art_id, parentCommentId, content,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject articleObject = new JSONObject(response);
                            if (articleObject != null && articleObject.has("state")) {
                                int state = articleObject.getInt("state");
                                if (state == HttpContants.SUCCESS_CODE) {
                                    currentPage = 1;
                                    getProductComment();
                                    if (parentCommentId == 0) {
                                        // Goods is not checked here. Article, MineZan and
                                        // footprint sources are tried in that order, and only the
                                        // first one present is updated.
                                        if (article != null) {
                                            article.setComment_num(article.getComment_num() + 1);
                                            commentNum.setText(String.valueOf(article.getComment_num()));
                                        } else if (mineZan != null) {
                                            mineZan.setComment_num(mineZan.getComment_num() + 1);
                                            commentNum.setText(String.valueOf(mineZan.getComment_num()));
                                        } else if (zuJiInfo != null) {
                                            zuJiInfo.setComment_num(zuJiInfo.getComment_num() + 1);
                                            commentNum.setText(String.valueOf(zuJiInfo.getComment_num()));
                                        }
                                        refrashDataList();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void addProductComment(String content, final int parentCommentId) {
        // Product counterpart of addAriticleComment: it posts against prod_id and handles success
        // the same way.
        OkHttpRequest.getInstance().addProductComment("/product/addComment", AppManager.getUserInfo().getUser_id(), prod_id, parentCommentId, content,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject productObject = new JSONObject(response);
                            if (productObject != null && productObject.has("state")) {
                                int state = productObject.getInt("state");
                                if (state == HttpContants.SUCCESS_CODE) {
                                    currentPage = 1;
                                    getProductComment();
                                    if (parentCommentId == 0) {
                                        // Same first-present rule as the article version, with
                                        // goods in place of article.
                                        if (mGoods != null) {
                                            mGoods.setComment_num(mGoods.getComment_num() + 1);
                                            commentNum.setText(String.valueOf(mGoods.getComment_num()));
                                        } else if (mineZan != null) {
                                            mineZan.setComment_num(mineZan.getComment_num() + 1);
                                            commentNum.setText(String.valueOf(mineZan.getComment_num()));
                                        } else if (zuJiInfo != null) {
                                            zuJiInfo.setComment_num(zuJiInfo.getComment_num() + 1);
                                            commentNum.setText(String.valueOf(zuJiInfo.getComment_num()));
                                        }
                                        refrashDataList();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * relation_id takes the last present source, so a footprint overrides MineZan, which overrides
     * article, which overrides goods. The class sent is the class_id set in initView, and the
     * comment id is always 0. The failure callback is empty, so the icon stays as it was.
     */
    private void addZan(final int addOrcancel) {
        long relation_id = 0;
        if (mGoods != null) {
            relation_id = mGoods.getProd_id();
        }
        int relation_comment_id = 0;
        if (article != null) {
            relation_id = article.getArt_id();
        }

        if (mineZan != null) {
            relation_id = mineZan.getRelation_id();
        }

        if (zuJiInfo != null) {
            relation_id = zuJiInfo.getZujiId();
        }
        OkHttpRequest.getInstance().addCollection("/collection/addCollection", AppManager.getUserInfo().getUser_id(), relation_id, class_id, relation_comment_id,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject productObject = new JSONObject(response);
                            if (productObject != null && productObject.has("state")) {
                                int state = productObject.getInt("state");
                                if (state == HttpContants.SUCCESS_CODE) {
                                    // The field, icon and model flag are all set, so the like
                                    // button's next tap sends a remove; a footprint source tracks
                                    // this only through the field.
                                    zanIcon.setImageResource(R.mipmap.zan_press);
                                    isLike = 1;
                                    if (mGoods != null) {
                                        mGoods.setCollection_num(mGoods.getCollection_num() + 1);
                                        mGoods.setIs_like(1);
                                    } else if (article != null) {
                                        article.setCollection_num(article.getCollection_num() + 1);
                                        article.setIs_like(1);
                                    } else if (mineZan != null) {
                                        mineZan.setCollection_num(mineZan.getCollection_num() + 1);
                                        mineZan.setIs_like(1);
                                    }
                                    refrashDataList();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Mirror of addZan using the remove endpoint; comment id 0 refers to the whole post rather
     * than a single comment.
     */
    private void removeZan() {

        int comment_id = 0;//收藏
        long relation_id = 0;
        // The first non-null source supplies the id, with goods, then article, then mineZan, then
        // zuJiInfo.
        if (mGoods != null) {
            relation_id = mGoods.getProd_id();
        } else if (article != null) {
            relation_id = article.getArt_id();
        } else if (mineZan != null) {
            relation_id = mineZan.getRelation_id();
        } else if (zuJiInfo != null) {
            relation_id = zuJiInfo.getZujiId();
        }
        OkHttpRequest.getInstance().removeCollection("/collection/remove", AppManager.getUserInfo().getUser_id(), relation_id, class_id, comment_id,
                new CallBackUtil.CallBackString() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject productObject = new JSONObject(response);
                            if (productObject != null && productObject.has("state")) {
                                int state = productObject.getInt("state");
                                if (state == HttpContants.SUCCESS_CODE) {
                                    // Counts drop by one and the flag clears. As in addZan, a
                                    // footprint source keeps its state only in isLike.
                                    zanIcon.setImageResource(R.mipmap.zan);
                                    isLike = 0;
                                    if (mGoods != null) {
                                        mGoods.setCollection_num(mGoods.getCollection_num() - 1);
                                        mGoods.setIs_like(0);
                                    } else if (article != null) {
                                        article.setCollection_num(article.getCollection_num() - 1);
                                        article.setIs_like(0);
                                    } else if (mineZan != null) {
                                        mineZan.setCollection_num(mineZan.getCollection_num() - 1);
                                        mineZan.setIs_like(0);
                                    }
                                    refrashDataList();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
