/*
 * Plain stand-in for the JPush push service SDK (cn.jpush.android.api), which is not rebuilt here:
 * the answer to JPushInterface.setAliasAndTags (code 0 = success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
