// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback (old API, not served by any
// registry): the result of JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
