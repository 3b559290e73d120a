/*
 * Stand-in for the JPush push service's TagAliasCallback (cn.jpush.android.api): the answer to
 * JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
