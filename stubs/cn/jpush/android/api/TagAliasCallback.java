// Stand-in for the JPush push SDK's TagAliasCallback (not the real SDK, which no registry serves).
// The answer to JPushInterface.setAlias: code 0 means the alias was set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
