/*
 * Turns each app action into one HTTP request: a method takes a url plus typed arguments, copies
 * them into an ordered String-to-String map, and hands map and callback to OkhttpUtil as a GET, a
 * POST or a file upload. Numbers are turned into decimal text, and strings are passed through
 * unchanged. Three methods bypass OkhttpUtil and call the Weibo and WeChat web APIs directly: they
 * fill a URL template, send an async GET with a fresh OkHttpClient, and forward the result to the
 * same CallBackUtil. The single shared instance holds no fields, so calls pass no state to one
 * another through this class.
 */
package com.rendavik.network;

import com.rendavik.network.base.CallBackUtil;
import com.rendavik.network.base.OkhttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/*
* okhttp3 请求
* */
public class OkHttpRequest {
    /**
     * Created lazily on the first getInstance call and guarded by the class lock.
     */
    private static OkHttpRequest single = null;

    //把构造函数私有化
    private OkHttpRequest() {
    }

    //提供静态方法返回对象
    public static OkHttpRequest getInstance() {
        // Every call takes the class lock, even after the instance exists; this stops two threads
        // from both seeing null and each creating an object.
        synchronized (OkHttpRequest.class) {
            if (single == null) {
                single = new OkHttpRequest();
            }
            return single;
        }
    }

    /**
     * 注册
     *
     * @param telphone
     * @param sms_code
     */
    public void register( String url,String telphone, String sms_code, CallBackUtil callBackUtil) {
        // LinkedHashMap keeps insertion order, so the parameters reach OkhttpUtil in exactly the
        // order they are put here.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("telphone", telphone);
        paramsMap.put("sms_code", sms_code);
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);

    }
    //验证码 sms_type 1注册，2绑定手机号 3修改密码 4忘记密码
    public void sendSmsCode( String url,long user_id, String telphone, int sms_type, CallBackUtil callBackUtil)
    {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        // String.valueOf gives the decimal text of each number, so user_id 42L becomes "42" and
        // sms_type 1 becomes "1".
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("telphone", telphone);
        paramsMap.put("sms_type", String.valueOf(sms_type));
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }
    //绑定手机号
    public void bindTelhone(String url,long user_id, String telphone, String sms_code, CallBackUtil callBackUtil) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("telphone", telphone);
        paramsMap.put("sms_code", sms_code);
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    //手机号登录 login_type 默认0验证码登录 1密码登录
    public void login( String url,String telphone, String password, String sms_code, int login_type, CallBackUtil callBackUtil) {
        // All four fields are put whatever login_type is, so with login_type 0 the password entry
        // is still sent with whatever the caller passed, and with 1 the sms_code entry is.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("telphone", telphone);
        paramsMap.put("password", password);
        paramsMap.put("sms_code", sms_code);
        paramsMap.put("login_type", String.valueOf(login_type));
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }
    //忘记密码
    public void forgetPsw(String url,String telphone, String sms_code, String password, String confirm_password, CallBackUtil callBackUtil)
    {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("telphone", telphone);
        paramsMap.put("sms_code", sms_code);
        paramsMap.put("password", password);
        paramsMap.put("confirm_password", confirm_password);
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }
    //举报
    public void doReport(String url,long report_user_id,long beReport_user_id,String report_details,long current_report_content_id,
                         int report_type,int class_id,CallBackUtil callBackUtil)
    {
        // The three ids and two type codes become decimal strings; only report_details is sent as
        // the caller gave it.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("report_user_id", String.valueOf(report_user_id));
        paramsMap.put("beReport_user_id", String.valueOf(beReport_user_id));
        paramsMap.put("report_details", report_details);
        paramsMap.put("current_report_content_id", String.valueOf(current_report_content_id));
        paramsMap.put("report_type", String.valueOf(report_type));
        paramsMap.put("class_id", String.valueOf(class_id));
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    //first login  保存用户
    //register_type  platform 1qq 2wechat 3weibo
    public void saveUserByPlatform( String url,String unionid, String nick_name, String head_img_url, int sex, int register_type, CallBackUtil callBackUtil) {
        // Uses the same unionid key that getUserByUnionid sends, and sex and register_type go out
        // as decimal text.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("unionid", unionid);
        paramsMap.put("nick_name", nick_name);
        paramsMap.put("head_img_url", head_img_url);
        paramsMap.put("sex", String.valueOf(sex));
        paramsMap.put("register_type", String.valueOf(register_type));
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);

    }

    //获取微博用户信息
    public void getWbInfo( String appkey,String token,String uid, CallBackUtil callBackUtil)
    {
        // replaceAll is case-sensitive, so only the uppercase placeholders change: for appkey
        // "k1", "appkey=APPKEY" becomes "appkey=k1" while the lowercase parameter names stay.
        // Values are inserted as given, with no URL encoding, and a null argument throws
        // NullPointerException before any request is made.
        String urlGet = "https://api.weibo.com/2/users/show.json?appkey=APPKEY&access_token=ACCESS_TOKEN&uid=UID"
                .replaceAll("APPKEY", appkey).replaceAll("ACCESS_TOKEN", token).replaceAll("UID", uid);
        // Each call builds its own client, so these requests share no connection pool or
        // dispatcher with one another.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(urlGet)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once; OkHttp runs the request and calls onFailure or onResponse on
        // its own worker thread, not on the caller's thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A null callBackUtil is allowed: the request still runs and its outcome is
                // dropped.
                if (callBackUtil != null)
                {
                    callBackUtil.onError(call,e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP reply, including 4xx and 5xx, so onSeccess
                // receives error statuses too; onFailure covers only network errors and
                // cancellation.
                if (callBackUtil != null)
                {
                        callBackUtil.onSeccess(call,response);
                }
            }
        });
    }

    public void getAccessToeknWeixin(String code,CallBackUtil callBackUtil)
    {
        // Only the uppercase CODE placeholder is replaced, because replaceAll is case-sensitive;
        // the lowercase code= name and authorization_code are untouched, and appid and secret go
        // out exactly as written in the template.
        String urlGet = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code=CODE&grant_type=authorization_code"
                .replaceAll("CODE",code);
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(urlGet)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        // Same enqueue-and-forward handling as getWbInfo: failures go to onError, any HTTP reply
        // goes to onSeccess, and a null callback drops both.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBackUtil != null)
                {
                    callBackUtil.onError(call,e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callBackUtil != null)
                {
                    callBackUtil.onSeccess(call,response);
                }
            }
        });
    }

    //获取微信用户信息
    public void getWeixinInfo(String access_token,String openid,CallBackUtil callBackUtil)
    {
        // The two placeholders are replaced one after the other, under the same rules as
        // getWbInfo: no encoding, and a null argument throws before sending.
        String urlGet = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID"
                .replaceAll("ACCESS_TOKEN",access_token).replaceAll("OPENID",openid);
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(urlGet)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBackUtil != null)
                {
                    callBackUtil.onError(call,e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callBackUtil != null)
                {
                    callBackUtil.onSeccess(call,response);
                }
            }
        });
    }

    //根据第三方平台unionid获取用户信息
    public void getUserByUnionid( String url,String unionid, CallBackUtil callBackUtil) {
        // Although it is a lookup, it goes through okHttpPost rather than okHttpGet.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("unionid", unionid);
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    //重置密码 reset_type 1 绑定手机号时候重置 2修改密码重置
    public void resetPassword( String url,long user_id, String telphone, String sms_code, String password, String confirm_password, int reset_type, CallBackUtil callBackUtil) {
        // password and confirm_password are both sent as given; this method does not compare them.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("telphone", telphone);
        paramsMap.put("sms_code", sms_code);
        paramsMap.put("password", password);
        paramsMap.put("confirm_password", confirm_password);
        paramsMap.put("reset_type", String.valueOf(reset_type));
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    //更新用户信息
    public void updateUser( String url,long user_id, int sex, String nick_name, File file, CallBackUtil callBackUtil) {
        // The three text fields travel in the same okHttpUploadFile call as the file, which is
        // sent under the form name "file"; this method does not check the file itself.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("sex", String.valueOf(sex));
        paramsMap.put("nick_name", nick_name);
        OkhttpUtil.okHttpUploadFile(url, file, "file", "image", paramsMap, callBackUtil);
    }

    /**
     * 我的列表 足迹收藏
     *
     * @param user_id
     * @param page_size
     * @param current_page
     */
    public void mineList(String url,long user_id, int page_size, int current_page, CallBackUtil callBackUtil) {
        // No list type is sent, so which list comes back depends only on url; paging uses the same
        // two fields as the other list calls.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }


    /**
     * 消息列表
     * msg_type 0系统消息 1通知消息
     *
     * @param user_id
     * @param msg_type
     * @param page_size
     * @param current_page
     */
    public void msgList( String url,long user_id, int msg_type, int page_size, int current_page, CallBackUtil callBackUtil) {
        // msg_type is sent as its decimal text, and this method does not restrict it to any
        // particular values.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("msg_type", String.valueOf(msg_type));
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }

    /**
     * 确认消息已读
     *
     * @param msg_id
     */
    public void defineMsgRead( String url,int msg_id, CallBackUtil callBackUtil) {
        // msg_id is an int here, while the user ids in this class are long.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("msg_id", String.valueOf(msg_id));
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    /**
     * 提交意见 问题反馈
     *
     * @param user_id
     * @param content
     * @param contact_info
     */
    public void uploadFeedback( String url,long user_id, String content, String contact_info, String attach_files_name, CallBackUtil callBackUtil) {
        // Attachments are referenced only by name through attach_files_name; unlike updateUser,
        // this method sends no file bytes.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("content", content);
        paramsMap.put("contact_info", contact_info);
        paramsMap.put("attach_files_name", attach_files_name);
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    /**
     * 产品列表
     *
     * @param area_id
     * @param page_size
     * @param current_page
     */
    public void getProductList( String url,int area_id, int page_size, int current_page, CallBackUtil callBackUtil) {
        // area_id is sent as given; HttpContants defines the values 0 and 1 as area_id_ship and
        // area_id_new.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("area_id", String.valueOf(area_id));
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }

    /**
     * 获取产品评论
     *
     * @param prod_id
     * @param page_size
     * @param current_page
     */
    public void getProductComment( String url,long prod_id, int page_size, int current_page, CallBackUtil callBackUtil) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("prod_id", String.valueOf(prod_id));
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }
    //获取评论文章
    public void getArticleComment(String url,long art_id, int page_size, int current_page, CallBackUtil callBackUtil) {
        // The three comment getters differ only in the id key they send: prod_id, art_id or
        // video_id.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("art_id", String.valueOf(art_id));
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }
    //获取评论视频
    public void getVideoComment(String url,long video_id, int page_size, int current_page, CallBackUtil callBackUtil) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("video_id", String.valueOf(video_id));
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }
    //获取子评论列表
    public void getChildComment(String url,long relation_id,int class_id, long parent_id, int page_size, int current_page, CallBackUtil callBackUtil) {
        // relation_id and class_id are sent together here, as they are in doReport, addCollection,
        // removeCollection and getShareUrl.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("relation_id", String.valueOf(relation_id));
        paramsMap.put("class_id", String.valueOf(class_id));
        paramsMap.put("parent_id", String.valueOf(parent_id));
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }

    /**
     * 产品评论
     *
     * @param user_id
     * @param pro_id
     * @param parentCommentId 0为父评论 >0为子评论id
     * @param comment
     */
    public void addProductComment(String url,long user_id, long pro_id, int parentCommentId, String comment, CallBackUtil callBackUtil) {
        // The id goes out under product_id, not pro_id, and the parent id is an int here but a
        // long in the article and video variants; a top-level comment sends "0".
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("product_id", String.valueOf(pro_id));
        paramsMap.put("parent_comment_id", String.valueOf(parentCommentId));
        paramsMap.put("comment", comment);
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    /**
     * 文章评论
     *
     * @param user_id
     * @param art_id
     * @param parent_comment_id
     * @param comment
     */
    public void addArticleComment(String url,long user_id, long art_id, long parent_comment_id, String comment, CallBackUtil callBackUtil) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("art_id", String.valueOf(art_id));
        paramsMap.put("parent_comment_id", String.valueOf(parent_comment_id));
        paramsMap.put("comment", comment);
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    /**
     * Sends the same four fields as addArticleComment, with video_id in place of art_id.
     */
    public void addVideoComment(String url,long user_id, long video_id, long parent_comment_id, String comment, CallBackUtil callBackUtil) {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("video_id", String.valueOf(video_id));
        paramsMap.put("parent_comment_id", String.valueOf(parent_comment_id));
        paramsMap.put("comment", comment);
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    //添加收藏
    public void addCollection(String url,long user_id, long relation_id, int class_id, int relation_comment_id, CallBackUtil callBackUtil) {
        // relation_comment_id is an int, while relation_id is a long.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("relation_id", String.valueOf(relation_id));
        paramsMap.put("class_id", String.valueOf(class_id));
        paramsMap.put("relation_comment_id", String.valueOf(relation_comment_id));
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    //删除收藏
    public void removeCollection(String url,long user_id, long relation_id, int class_id, int commemt_id, CallBackUtil callBackUtil) {
        // The comment id is sent under the key commemt_id, spelled as written here, which differs
        // from the relation_comment_id key that addCollection sends; renaming either key changes
        // what the server receives.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("relation_id", String.valueOf(relation_id));
        paramsMap.put("class_id", String.valueOf(class_id));
        paramsMap.put("commemt_id", String.valueOf(commemt_id));
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    //获取分享的链接
    public static void getShareUrl(String url,long user_id, int class_id, long relation_id, CallBackUtil callBackUtil)
    {
        // This method is static, unlike the other request methods, so it is called on the class
        // without getInstance; it uses no instance state either way.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("class_id", String.valueOf(class_id));
        paramsMap.put("relation_id", String.valueOf(relation_id));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }
    //搜索
    public void productSearch( String url,String keyword, int page_size, int current_page, CallBackUtil callBackUtil) {
        // The single keyword is sent under the plural key keywords, the same key that videoList
        // and articleList use.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("keywords", keyword);
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }

    //小视频列表
    public void videoList( String url,String keywords, int page_size, int current_page, CallBackUtil callBackUtil)
    {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("keywords", keywords);
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }

    //文章列表
    public void articleList( String url,String keywords, int page_size, int current_page, CallBackUtil callBackUtil)
    {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("keywords", keywords);
        paramsMap.put("page_size", String.valueOf(page_size));
        paramsMap.put("current_page", String.valueOf(current_page));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }

    //获取视频详情
    public void getVideoInfo(String url,long video_id, CallBackUtil callBackUtil)
    {
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        // Fetches one video's details by id through okHttpGet.
        paramsMap.put("video_id", String.valueOf(video_id));
        OkhttpUtil.okHttpGet(url, paramsMap, callBackUtil);
    }


    //用户发布文章
    public void publishArticle(String url,long user_id, String content, String attach_files_name, CallBackUtil callBackUtil)
    {
        // As in uploadFeedback, attachments are sent only as the attach_files_name string.
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("user_id", String.valueOf(user_id));
        paramsMap.put("content", content);
        paramsMap.put("attach_files_name", attach_files_name);
        OkhttpUtil.okHttpPost(url, paramsMap, callBackUtil);
    }

    //获取 stsToken
    public void getStsToken(String url,CallBackUtil callBackUtil)
    {
        // Uses the okHttpGet overload that takes no parameter map, so only the url reaches
        // OkhttpUtil.
        OkhttpUtil.okHttpGet(url,callBackUtil);
    }

}
