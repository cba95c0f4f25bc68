/*
 * Collects the app's shared network constants in one place: relative endpoint paths, two area ids,
 * integer result codes, four string key names and a page count. Every member is static final, so
 * callers read them directly and the class carries no instance state. The paths begin with a slash
 * and carry no host, so something else must supply the server address.
 */
package com.rendavik.network;

public class HttpContants {


    /**
     * Account paths are split between the root (login, register, sendSmsCode, forgetPassword,
     * saveUserByPlatform) and the /user prefix, so each path must be copied exactly as written.
     */
    public static final String login = "/login";
    public static final String saveUserByPlatform = "/saveUserByPlatform";
    public static final String getUserByUnionid = "/user/getUserByUnionid";
    public static final String register = "/register";
    public static final String sendSmsCode = "/sendSmsCode";
    public static final String resetPassword = "/user/resetPassword";
    public static final String updateUser = "/user/updateUser";
    public static final String forgetPsw = "/forgetPassword";
    public static final String bindTelhone = "/user/bindTelphone";

    public static final String msg_list = "/user/msg/list";
    public static final String msg_read = "/user/msg/read";

    public static final String collection_list = "/user/collection/list";
    public static final String uploadFeedback = "/user/uploadFeedback";


    public static final String product_list = "/product/list";
    public static final String product_getComment = "/product/getComment";
    /**
     * Unlike the neighbouring product comment paths, this one sits at the root and not under
     * /product.
     */
    public static final String get_childCommentList = "/getAllSonComment";
    public static final String product_addComment = "/product/addComment";
    public static final String search = "/product/search";
    /**
     * Detail paths vary in form (getByid, getById, getVideoById); the case and wording must match
     * exactly.
     */
    public static final String product_getByid = "/product/getByid";
    public static final String article_list = "/article/list";
    public static final String video_list = "/video/list";
    public static final String article_getById = "/article/getById";
    public static final String video_getById = "/video/getVideoById";

    public static final String article_getComment = "/article/getComment";
    public static final String video_getComment = "/video/getComment";
    public static final String article_addComment = "/article/addComment";
    public static final String video_addComment = "/video/addComment";

    public static final String addCollection = "/collection/addCollection";
    public static final String removeCollection = "/collection/remove";
    public static final String SHARE_URL = "/user/getShareUrl";
    
    public static final String addReport = "/report/reportInfo";
    public static final String publish = "/article/publish";
    public static final String getStsToken = "/sts/getStsToken";


    /**
     * These are plain ints, not an enum, so any other int is accepted wherever an area id is
     * expected.
     */
    public static final int area_id_ship = 0;//海鲜区
    public static final int area_id_new = 1;//最新区

    /**
     * The codes fall into two bands: 1000x for success and for parameter or system failures, and
     * 2000x for data and action failures.
     */
    public static final int SUCCESS_CODE = 10000;
    public static final int PARAM_ERROR = 10001;
    public static final int SYSTEM_ERROR = 10002;
    public static final int DATA_ERROR = 20001;
    public static final int ACTION_ERROR = 20002;

    /**
     * Literal key names; they hold no values themselves, so any lookup made with them depends on
     * these exact spellings, including case.
     */
    public static final String DATA = "data";
    public static final String STATE = "state";
    public static final String MSG = "msg";
    public static final String ERROR_CODE = "error_code";

    /**
     * An int, like the page_size arguments in OkHttpRequest; if passed as one, it goes out as the
     * string "10".
     */
    public static final int page_num = 10;
}
