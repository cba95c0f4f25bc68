/*
 * Sends a web page link with a title and description to WeChat through its open SDK, either to a
 * chat or to the timeline. The caller gets back the boolean from sendReq.
 */
package com.rendavik.utils;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享网页到微信。
 */
public class ShareUtils {

    /**
     * @param type 0 微信好友，1 朋友圈
     * @return 请求是否已交给微信
     */
    public static boolean shareSelect(Activity activity, String url, int type, String title, String description) {
        // A new API object is created and registered with the app id on every call, before
        // anything is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Contants.WEIXIN_APPID, false);
        api.registerApp(Contants.WEIXIN_APPID);

        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // 标题取自正文，超长时微信会拒绝，截到允许的长度
        if (title != null && title.length() > WXMediaMessage.TITLE_LENGTH_LIMIT) {
            title = title.substring(0, WXMediaMessage.TITLE_LENGTH_LIMIT);
        }
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds makes each transaction id different between calls.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only type 1 goes to the timeline. Every other value, not just 0, goes to a chat session.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }
}
