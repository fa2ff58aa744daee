// Stand-in for the JPush push-service tag/alias callback type (cn.jpush.android.api.TagAliasCallback);
// the app only declares a field of this type.
package cn.jpush.android.api;

public interface TagAliasCallback {
}
