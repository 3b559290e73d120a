/*
 * Sends JSON POST requests through one shared HttpUtils client and reports each outcome to an
 * IUiCallBack on the handler's thread. post packs the params into the data and token form fields.
 * The asynchronous reply is parsed into a SingleResult and handed to sendMsg as a Message whose
 * arg1 is the transport status. handleMessage routes HTTP_OK to onHttpOk, which reads the reply's
 * err value to pick one callback; network and parse failures go to onHttpError.
 */
package com.talderia.tw.controller;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.talderia.tw.template.SingleResult;
import com.talderia.tw.utils.GsonUtil;
import com.talderia.tw.utils.Logger;
import com.talderia.tw.utils.ServerHelper;
import com.talderia.tw.utils.UnicodeUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 *         控制和业务逻辑
 */
public class TwController {

    // http请求
    public static HttpUtils httpUtils;

    // 日志
    private Logger log = Logger.getInstance();

    /**
     * Created lazily on the first getInstance call, and the handler field is built along with it.
     */
    private static TwController singleton;

    private TwController() {
        // httpUtils is static and built only when absent, so every instance shares one client and
        // its timeout and cache settings.
        if (httpUtils == null) {
            // 连接超时的时间是1500秒
            httpUtils = new HttpUtils(1500000);
            httpUtils.configCurrentHttpCacheExpiry(10000);
        }
    }

    public static TwController getInstance() {
        if (singleton == null) {
            singleton = new TwController();
        }
        return singleton;
    }

    /**
     * Pairs the caller's callback with the response object, so both travel together in Message.obj
     * to the handler thread.
     */
    private class Data {
        public IUiCallBack callBack;
        public Object obj;
    }

    /**
     * Created without an explicit Looper, so it binds to the thread that first calls getInstance.
     * That thread must have a Looper, and every callback runs on it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            Data data = (Data) msg.obj;

            if (data == null || data.callBack == null) {
                return;
            }

            // arg1 holds the status passed to sendMsg; on success that is SingleResult.getCode().
            // A value matching neither branch reaches no callback at all.
            switch (msg.arg1) {
                case ServerHelper.HTTP_OK:
                    onHttpOk(data, msg.what);
                    break;

                case ServerHelper.HTTP_ERROR_NET:
                case ServerHelper.HTTP_ERROR_PARSER:
                    data.callBack.onHttpError(msg.what);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The err value is parsed from its string form as a double and then truncated, so 3 and 3.0
     * both give 3. A reply with no err field, or one that yields no map, gives -1.
     */
    private int getErrCode(Object obj) {
        // Only HTTP_OK messages lead here, and those come from the four-argument sendMsg, which
        // carries a SingleResult.
        SingleResult singleResult = (SingleResult) obj;
        String retMsg = singleResult.getRetMsg();
        HashMap hashMap = GsonUtil.Json2Obj(retMsg, HashMap.class);
        if (hashMap != null && hashMap.get("err") != null) {
            return (int) Double.parseDouble(hashMap.get("err").toString());
        }
        return -1;
    }

    /**
     * The err code picks exactly one callback. Success hands over the full raw reply text, and any
     * code not listed goes to onBusinessError with that code.
     */
    private void onHttpOk(Data data, int what) {
        int errCode = getErrCode(data.obj);

        switch (errCode) {
            case ServerHelper.HTTP_OK:
                SingleResult singleResult = (SingleResult) data.obj;
                data.callBack.onSuccess(singleResult.getRetMsg(), what);
                break;

            case ServerHelper.ERR_ERROR:
                data.callBack.onRoutineError(what);
                break;

            case ServerHelper.ERR_ERROR_TOKEN:
                data.callBack.onTokenError(what);
                break;

            case ServerHelper.ERR_ERROR_DATA:
                data.callBack.onDataVerifyError(what);
                break;
            case ServerHelper.ERR_ERROR_SERVER:
                data.callBack.onServerError(what);
                break;

            default:
                data.callBack.onBusinessError(what, errCode);
                break;
        }
    }

    /**
     * Synchronized only while building and queueing the request; the reply arrives later on the
     * HttpUtils callback and is handed back through sendMsg. params is serialized as one JSON
     * object, passed through UnicodeUtil, and sent in the data field next to the token.
     */
    public synchronized void post(final IUiCallBack uiCallBack, final int what,
                                  String url, Map params, String token) {
        final String json = new Gson().toJson(params, Map.class);
        String encodeJson = UnicodeUtil.toUnicodeString(json);
        log.debug("url: " + url + "?data=" + json);
        log.debug("urlUnicode: " + url + "?data=" + encodeJson);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("data", encodeJson);
        requestParams.addBodyParameter("token", token);

        // Reapplied on every call, so each request uses an expiry of 10000 no matter what was set
        // on the shared client before.
        httpUtils.configCurrentHttpCacheExpiry(10000);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        log.debug("responseInfo: "
                                + responseInfo.result);
                        // Any exception while handling the reply is reported as HTTP_ERROR_PARSER.
                        // This includes a null result from Json2Obj, which makes setRetMsg throw.
                        try {
                            SingleResult singleResult = GsonUtil.Json2Obj(
                                    responseInfo.result, SingleResult.class);
                            // Overwrites retMsg with the full raw body so getErrCode can read err
                            // from it later.
                            singleResult.setRetMsg(responseInfo.result);
                            sendMsg(uiCallBack, what, singleResult.getCode(), singleResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendMsg(uiCallBack, what, ServerHelper.HTTP_ERROR_PARSER); // 解析异常
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        log.error("error: " + error.toString());
                        sendMsg(uiCallBack, what, ServerHelper.HTTP_ERROR_NET); // 访问异常
                    }
                });
    }

    /**
     * Drops any queued message with the same what before queueing this one. If two replies for one
     * what arrive before the handler runs, only the later one is delivered.
     */
    protected void sendMsg(IUiCallBack uiCallBack, int what, int error,
                           Object obj) {
        if (handler == null) {
            return;
        }
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        Data data = new Data();
        data.callBack = uiCallBack;
        data.obj = obj;
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = error;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    /**
     * Used for failures. Unlike the four-argument form, it removes no queued message and leaves
     * obj null, which the failure branches of handleMessage never read.
     */
    protected void sendMsg(IUiCallBack uiCallBack, int what, int error) {
        if (handler == null) {
            return;
        }
        Data data = new Data();
        data.callBack = uiCallBack;
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = error;
        msg.obj = data;
        handler.sendMessage(msg);
    }

}
