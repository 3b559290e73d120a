/*
 * Wraps JPush for one context. The constructor turns on SDK debug logging and initialises the SDK.
 * stopPush and resumePush toggle message reception, and resume also requires the push switch
 * stored in shared preferences. Alias and tag changes are posted as messages to jpushHandler,
 * whose handleMessage calls setAliasAndTags with mAliasCallback. On a timeout result, the callback
 * reposts the alias and the tags one minute later through the same handler.
 */
package com.talderia.tw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushUtil {

    private static String TAG = "PushUtil";

    private Logger logger = Logger.getInstance();
    private Context context = null;
    public PushUtil(Context context){
        this.context = context;
        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(context);     		// 初始化 JPush
    }

    /**
     * 传递的alias
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * 传递的集合中有alias和tags
     */
    private static final int MSG_SET_ALIAS_AND_TAGS = 1003;

    /**
     * 传递的tags
     */
    private static final int MSG_SET_TAGS = 1002;

    /**
     * 停止消息的接收
     */
    public void stopPush() {
        // Checks the current state first, so stopPush is only called while reception is running.
        if (!JPushInterface.isPushStopped(context)) {
            JPushInterface.stopPush(context);
        }
    }

    /**
     * 重新启动消息的接收
     */

    public void resumePush() {
        // Resumes only if reception is stopped and the stored switch is on. The switch defaults to
        // true when it was never saved, so only a user who saved false stays stopped.
        if (JPushInterface.isPushStopped(this.context) && getPushEnabled()) {
            JPushInterface.resumePush(this.context);
        }
    }

    /**
     * 设置极光推送的标签和别名
     * @param alias 别名
     * @param tags  标签
     */
    public void setAliasAndTags(String alias, Set<String> tags){
        Map<String,Object> data = new HashMap<String, Object>();
        data.put("alias", alias);
        data.put("tags", tags);
        // The map carries both values under the keys that the MSG_SET_ALIAS_AND_TAGS case of
        // jpushHandler reads back.
        jpushHandler.sendMessage(jpushHandler.obtainMessage(MSG_SET_ALIAS_AND_TAGS,data));
    }

    /**
     * 设置极光推送的别名
     * @param alias
     */
    public void setAlias(String alias){
        jpushHandler.sendMessage(jpushHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     *
     * 设置标签
     * @param tags
     */
    public void setTags(Set<String> tags){
        jpushHandler.sendMessage(jpushHandler.obtainMessage(MSG_SET_TAGS, tags));
    }

    /**
     * 取消别名
     */
    public void disableAlias(){
        // Sends an empty alias through the alias-only path, which passes null for tags.
        jpushHandler.sendMessage(jpushHandler.obtainMessage(MSG_SET_ALIAS, ""));
    }

    /**
     *
     * 取消标签
     */
    public void disableTags(){
        // Sends an empty tag set through the tags-only path, which passes null for the alias.
        jpushHandler.sendMessage(jpushHandler.obtainMessage(MSG_SET_TAGS, new HashSet<String>()));
    }

    /**
     * 从本地Sharedpreferences中读取推送开关
     * @return
     */
    public boolean getPushEnabled() {
    	// Reads the switch saved by savePushEnabled and returns true when nothing has been saved.
    	return this.context.getSharedPreferences("base64",Context.MODE_PRIVATE).getBoolean("push_enabled", true);
    }

    /**
     * 保存推送开关
     * @param enabled
     */
    public void savePushEnabled(boolean enabled) {
    	SharedPreferences sp = this.context.getSharedPreferences("base64",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("push_enabled", enabled);
        // commit writes synchronously, so getPushEnabled and resumePush see the new value as soon
        // as this returns.
        edit.commit();

    }

    /**
     * Created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs PushUtil. Every alias and tag call, including delayed retries, runs on that
     * thread.
     */
    private final Handler jpushHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_SET_ALIAS:
                // Passes null tags because this message carries only an alias.
                JPushInterface.setAliasAndTags(context,(String)msg.obj, null, mAliasCallback);
                break;

            case MSG_SET_TAGS:
                JPushInterface.setAliasAndTags(context,null, (Set<String>)msg.obj, mAliasCallback);
                break;
            case MSG_SET_ALIAS_AND_TAGS:
                @SuppressWarnings("unchecked")
                Map<String,Object> data = (HashMap<String, Object>)msg.obj;
                JPushInterface.setAliasAndTags(context,(String)data.get("alias"), (Set<String>)data.get("tags"),mAliasCallback);
            }
        }
    };

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias,Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "-----------------------------------Set tag and alias success";
                logger.debug(TAG, logs);
                break;

            // Timeout case: the alias and the tags from the result are reposted as two separate
            // messages after 60,000 ms, so a combined request is retried as one alias-only call
            // and one tags-only call.
            case 6002:
                logs = "--------------------------------------Failed to set alias and tags due to timeout. Try again after 60s.";
                logger.debug(TAG, logs);
                    if(alias!=null){
                        jpushHandler.sendMessageDelayed(jpushHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    if(tags!=null){
                        jpushHandler.sendMessageDelayed(jpushHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }

                break;

            default:
                // Any other non-zero code is only logged and is not retried.
                logs = "-------------------------------------Failed with errorCode = " + code;
                logger.debug(TAG, logs);
            }

        }

    };

}
