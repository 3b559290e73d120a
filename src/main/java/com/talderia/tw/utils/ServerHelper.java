/*
 * Holds the server endpoints, request flags and result codes, plus the logged-in session. The
 * current User, UserInfo and Team live in static caches and are persisted as Base64-encoded Gson
 * JSON in shared preferences, under keys that end in uin. Each getter returns its cache when it
 * looks filled and otherwise decodes the stored copy. init() restores uin at start-up and saveUser
 * sets it, so one of them must run before the other getters and saves build their keys. getOrgList
 * caches organisations from the local database, and post() sends one form field and returns the
 * body of a 200 response or an empty string.
 */
package com.talderia.tw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.talderia.tw.application.BaseApplication;
import com.talderia.tw.bean.Team;
import com.talderia.tw.bean.User;
import com.talderia.tw.bean.UserInfo;
import com.talderia.tw.model.Org;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ServerHelper {

    /** 数据回传 **/
    public final static String EXCEPTION = "exception";

    /**
     * Built from BASE_IP and BASE_REG_IP, which are declared further down. Both are constant
     * strings, so the compiler folds the concatenation, and these constants get the full address
     * rather than a null prefix.
     */
    public static final String ACTION_LOGIN = ServerHelper.BASE_IP + "lsvr/login";
    public static final String ACTION_CHECK_USER_EXISTS = ServerHelper.BASE_REG_IP + "reg/acccheck";
    public static final String ACTION_REGISTER = ServerHelper.BASE_REG_IP + "reg/reg";
    /**
     * These endpoints are written out in full and do not follow changes to BASE_IP or BASE_REG_IP.
     */
    public static final String ACTION_NEW_PASSWORD = "https://appreg.service-a.example/reg/resetpasswd";
    public static final String ACTION_GET_AUTH_CODE = "https://appreg.service-a.example/reg/genvcode";
    public static final String ACTION_CHECK_CLIENT_VER = "https://applogin.service-a.example/clientver";
    public static final String ACTION_UPDATE_CLIENT = "https://sys.service-b.example/update";

    /** 工作圈当前版本，标注版本号**/
    public static final int FLAG_CHECK_CLIENT_VER = -1;
    /** 登录 **/
    public static final int FLAG_LOGIN = 1;
    /** 获取验证码 **/
    public static final int FLAG_GET_AUTH_CODE = 2;
    /** 核对用户名是否在库中存在 **/
    public static final int FLAG_CHECK_USER_EXISTS = 3;
    /** 注册 **/
    public static final int FLAG_REGISTER = 4;
    /** 重置密码 **/
    public static final int FLAG_NEW_PASSWORD = 5;
    /** 获取任务列表 **/
    public static final int FLAG_GET_TASKS = 6;
    /** 获取该个人资料 **/
    public static final int FLAG_GET_USERINFO = 7;

    /** retcode = 0 表示成功处理 **/
    public static final int HTTP_OK = 0;

    /** retcode非0的错误码，这里默认值为1 **/
    public static final int ERR_ERROR = 1;

    /** retcode非0的错误码，token过期或校验出错 **/
    public static final int ERR_ERROR_TOKEN = 2;

    /** retcode非0的错误码，数据错误 **/
    public static final int ERR_ERROR_DATA = 3;

    /** retcode非0的错误码，服务器错误 **/
    public static final int ERR_ERROR_SERVER = 4;

    /** retcode非0的错误码，无相应权限 **/
    public static final int ERR_NO_PRIVILEGE = 5;

    /** retcode非0的逻辑错误码 **/
    public static final int ERR_LOGIC_ERROR = 6;

    /** retcode非0的错误码，json解码错误 **/
    public static final int HTTP_ERROR_PARSER = -1;

    /** retcode非0的错误码，网络连接错误 **/
    public static final int HTTP_ERROR_NET = -3;

    /** retcode非0的错误码，传入参数为空 **/
    public static final int HTTP_ERROR_PARAMS_NOT_NULL = -9;

    /** 接收反馈信息 11**/
    public static final int FLAG_FEED_BACK = 11;

    /** NEW_APP_TAG: 获取申请审批记录列表 14 **/
    public static final int FLAG_POST_APPROVE_DATA = 14;

    /** NEW_APP_TAG: 从Server获取Table数据 100 **/
    public static final int FLAG_GET_TABLE = 100;

    /** NEW_APP_TAG: 获取任务详情列表，16**/
    public static final int FLAG_GET_TASK_DETAIL_LIST = 16;

    /** NEW_APP_TAG: 获取已审批列表，17 **/
    public static final int FLAG_GET_APPROVE_DETAIL_LIST = 17;

    /** NEW_APP_TAG: 提交任务列表，19 **/
    public static final int FLAG_COMMIT_TASK_DATA = 19;

    /** NEW_APP_TAG: 搜索团队，20 **/
    public static final int FLAG_SEARCH_TEAM = 20;

    /** NEW_APP_TAG: 获取团队列表,18 **/
    public static final int FLAG_GET_JOINED_TEAM = 18;

    /** NEW_APP_TAG: 创建团队,21 **/
    public static final int FLAG_CREATE_TEAM = 21;

    /** NEW_APP_TAG: 登陆某个团队,22 **/
    public static final int FLAG_LOGIN_TEAM = 22;

    /** NEW_APP_TAG: 获取包括当前用户自己的团队通迅录,26 **/
    public static final int FLAG_GET_CONTACT = 26;

    /** NEW_APP_TAG: 加入团队,23 **/
    public static final int FLAG_JOIN_TEAM = 23;

    /** NEW_APP_TAG: 获取模板信息,24 **/
    public static final int FLAG_GET_SIGN_DATA = 24;

    /** NEW_APP_TAG: 修改个人资料（用户权限）,25 **/
    public static final int FLAG_MODIFY_USER_INFO = 25;

    /** NEW_APP_TAG: 修改密码,27 **/
    public static final int FLAG_MODIFY_PASSWD = 27;

    /** NEW_APP_TAG: 检查最新版本, 28 **/
    public static final int FLAG_CHECK_UPDATE = 28;

    /** NEW_APP_TAG: 查询当前团队有多少新的工作任务, 29 **/
    public static final int FLAG_GET_NEW_TASK_NUM = 29;

    /** NEW_APP_TAG: 退出当前团队, 30 **/
    public static final int FLAG_QUIT_TEAM = 30;

    /** TCP连接服务器IP */
    public static final String TCP_SVR_IP = "sys.service-b.example";

    /** TCP连接服务器PORT */
    public static final int TCP_SVR_PORT = 10036;

    /** TCP连接请求超时 */
    public static final int SO_TIMEOUT = 30000;

    /**
     * post() sets its own 10000 ms limits and does not read this value.
     */
    public static final int REQUEST_TIMEOUT = 30000;

    /** 提示网络未连接 **/
    public static final String NO_CONN = "FAIL";

    /**
     * Changing these also changes ACTION_LOGIN, ACTION_CHECK_USER_EXISTS and ACTION_REGISTER
     * above.
     */
    public static final String BASE_IP = "https://applogin.service-a.example/";
    public static final String BASE_REG_IP = "https://appreg.service-a.example/";

    /** 用户信息与用户所在团队信息 **/
    private static User user= new User();
    /**
     * The session caches start as empty objects, so the getters' null checks pass, and their
     * filled-ness checks send the first call to shared preferences.
     */
    private static UserInfo userInfo = new UserInfo();
    private static Team team = new Team();

    /**
     * Filled lazily by getOrgList. It is public and static, so any caller that changes it changes
     * what getOrgList returns next.
     */
    public static List<Org> orgList = new ArrayList<Org>();

    private static final Logger log = Logger.getInstance();
    /**
     * -1 means no user. Every stored record key ends in this value, so with uin 1234 the user
     * record is stored under "TW_PERSON1234". It must hold the right user before any getter or
     * save builds a key.
     */
    public static long uin = -1;

    public static void init() {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("base64",
                Context.MODE_PRIVATE);
        // Restores the uin written by saveUser, or -1 on first run and after logout; the getters
        // depend on this running first after a restart.
        uin = sp.getLong("TW_PERSON_USER_INFO_UIN", -1);
    }

    public static User getUser() {
        // The cache counts as filled only when it has a non-empty token; otherwise every call
        // reads and parses the stored copy again.
        if (null != ServerHelper.user && !TextUtils.isEmpty(ServerHelper.user.getToken())) {
            return ServerHelper.user;
        }
        try {
            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("base64",
                    Context.MODE_PRIVATE);
            // Reads the record saved by saveUser under the current uin and reverses its Base64
            // step. new String uses the default charset, which matches json.getBytes() in
            // saveUser.
            byte[] base64Bytes = Base64.decode(sp.getString("TW_PERSON" + uin, ""),
                    Base64.DEFAULT);
            String retStr = new String(base64Bytes);
            ServerHelper.user = GsonUtil.Json2Obj(retStr, User.class);
            // When nothing parsable is stored, a fresh empty User is cached, so the method does
            // not return null.
            if (null == ServerHelper.user) {
                ServerHelper.user = new User();
            }
            return ServerHelper.user;
        } catch (Exception e) {
            e.printStackTrace();
            // On a decoding or parsing error, an empty User is returned without being cached, so
            // the next call tries the read again.
            return new User();
        }
    }

    public static void saveUser(User u) {
        // Saves lock on the class so that two saves cannot interleave their field and preference
        // writes; the getters do not lock.
        synchronized (ServerHelper.class) {
            ServerHelper.user = u;
            // uin is switched before the key is built, so the record and the stored uin both
            // belong to the new user. UserInfo and Team saved afterwards use this uin too.
            ServerHelper.uin = u.getUin();
            Gson gson = new Gson();
            String json = gson.toJson(u);
            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("base64",
                    Context.MODE_PRIVATE);
            // The Gson JSON is stored as Base64 text, which getUser decodes back with the same
            // flag.
            String personBase64 = new String(Base64.encode(json.getBytes(), Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("TW_PERSON" + ServerHelper.uin, personBase64);
            editor.putLong("TW_PERSON_USER_INFO_UIN", ServerHelper.uin);
            editor.commit();
        }
    }

    public static void saveUserInfo(UserInfo ui) {
        synchronized (ServerHelper.class) {
            ServerHelper.userInfo = ui;
            Gson gson = new Gson();
            String json = gson.toJson(ServerHelper.userInfo);
            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("base64",
                    Context.MODE_PRIVATE);
            String personBase64 = new String(Base64.encode(json.getBytes(), Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            // Keyed by the current uin, so saveUser for this user has to run first; otherwise the
            // record lands under the previous user's key.
            editor.putString("TW_PERSON_USER_INFO" + ServerHelper.uin, personBase64);
            editor.commit();
        }
    }

    public static UserInfo getUserInfo() {
        // The cache counts as filled only when it has a non-empty name.
        if (null != ServerHelper.userInfo && !TextUtils.isEmpty(ServerHelper.userInfo.getName())) {
            return ServerHelper.userInfo;
        }
        try {
            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("base64",
                    Context.MODE_PRIVATE);
            byte[] base64Bytes = Base64.decode(
                    sp.getString("TW_PERSON_USER_INFO" + ServerHelper.uin, ""), Base64.DEFAULT);
            String retStr = new String(base64Bytes);
            // Logs the decoded JSON at error level on every reload.
            log.error("retStr: " + retStr);
            ServerHelper.userInfo = GsonUtil.Json2Obj(retStr, UserInfo.class);

            if (null == ServerHelper.userInfo) {
                ServerHelper.userInfo = new UserInfo();
            }
            return ServerHelper.userInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return new UserInfo();
        }
    }

    public static void saveTeam(Team t) {
        synchronized (ServerHelper.class) {
            ServerHelper.team = t;
            Gson gson = new Gson();
            String json = gson.toJson(ServerHelper.team);
            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("base64",
                    Context.MODE_PRIVATE);
            String personBase64 = new String(Base64.encode(json.getBytes(), Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("TW_PERSON_TEAM" + ServerHelper.uin, personBase64);
            editor.commit();
        }

    }

    public static Team getTeam() {
        // The team counts as loaded only when it has a non-zero team id; otherwise the stored copy
        // is read again.
        if (null != ServerHelper.team && ServerHelper.team.getTeam_id() != 0) {
            return ServerHelper.team;
        }
        try {
            SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("base64",
                    Context.MODE_PRIVATE);
            byte[] base64Bytes = Base64.decode(
                    sp.getString("TW_PERSON_TEAM" + ServerHelper.uin, ""), Base64.DEFAULT);
            String retStr = new String(base64Bytes);
            log.error("retStr: " + retStr);
            ServerHelper.team = GsonUtil.Json2Obj(retStr, Team.class);

            if (null == ServerHelper.team) {
                ServerHelper.team = new Team();
            }
            return ServerHelper.team;
        } catch (Exception e) {
            e.printStackTrace();
            return new Team();
        }
    }

    /**
     * Overwrites the three records for the current uin with Base64 of an empty string instead of
     * removing them, stores uin -1 for the next init(), and resets the caches. The in-memory uin
     * keeps its value until init() or saveUser runs.
     */
    public static void logout() {
        String json = "";
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("base64",
                Context.MODE_PRIVATE);
        String personBase64 = new String(Base64.encode(json.getBytes(), Base64.DEFAULT));
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("TW_PERSON_USER_INFO" + ServerHelper.uin, personBase64);
        editor.putString("TW_PERSON" + ServerHelper.uin, personBase64);
        editor.putString("TW_PERSON_TEAM" + ServerHelper.uin, personBase64);
        editor.putLong("TW_PERSON_USER_INFO_UIN", -1);
        editor.commit();

        // 清空用户信息
        ServerHelper.user = new User();
        ServerHelper.team = new Team();
        ServerHelper.userInfo = new UserInfo();
    }

    public static List<Org> getOrgList(Context context) {
        // The list is reused only when it is non-empty; an empty result sends every call back to
        // the database.
        if (null != ServerHelper.orgList && !ServerHelper.orgList.isEmpty()) {
            return ServerHelper.orgList;
        }

        // 根据工具类获取组织机构信息
        DbUtils db = BaseApplication.getDBUtils();
        try {
            // If findAll throws, orgList keeps whatever it held before, and that value is
            // returned.
            ServerHelper.orgList = db.findAll(Org.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ServerHelper.orgList;
    }


    /**
     * 提交数据
     *
     * @param action
     * @param json
     * @return
     */
    public static String post(String action, String json) {
        String responseStr = "";

        // The same 10000 ms limit applies to waiting for a pooled connection, connecting and
        // reading.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // Expect: 100-continue is on, so the client sends the headers and waits for the server
        // before sending the body.
        HttpProtocolParams.setUseExpectContinue(params,true);
        ConnManagerParams.setTimeout(params, 10000);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        // A new client is created per call, and its connection manager is shut down in finally, so
        // no connection outlives the call.
        HttpClient httpClient = new DefaultHttpClient(params);
        try {
            // 设置传递参数
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            String paramName = "data";
            // The whole JSON goes as the single URL-encoded form field "data".
            NameValuePair nameValuePair = new BasicNameValuePair(paramName, json);  // 传递的json对象
            nameValuePairList.add(nameValuePair);
            // 创建HttpPost对象
            HttpPost httpPost = new HttpPost(action);

            // 设置传递参数
            try {
                // If the entity cannot be built, the error is only printed and the request is
                // still sent without a body.
                HttpEntity requestEntity = new UrlEncodedFormEntity(nameValuePairList);
                httpPost.setEntity(requestEntity);
            } catch (Exception e) {
            	 e.printStackTrace();
            }

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // 内容实体
            HttpEntity resEntity = response.getEntity();
            // Only a 200 status with a body yields text. Other statuses, a missing body, timeouts
            // and network errors all return the empty string.
            if ((HttpStatus.SC_OK == statusCode) && (resEntity != null)) {
                responseStr = EntityUtils.toString(resEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	httpClient.getConnectionManager().shutdown();
        }
        return responseStr;
    }
}
