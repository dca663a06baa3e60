/*
 * Holds four application descriptor strings (name, version, id, installer id), lets callers set
 * each one, and copies the non-empty ones onto another instance. toString renders all four as a
 * keyed map through AbstractInfo.mapToString.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;

public final class AppInfo extends AbstractInfo<AppInfo> {
    public String appName;
    public String appVersion;
    public String appId;
    public String appInstallerId;

    public final void setAppId(String value) {
        appId = value;
    }

    public final void setAppInstallerId(String value) {
        appInstallerId = value;
    }

    public final void setAppName(String value) {
        appName = value;
    }

    public final void setAppVersion(String value) {
        appVersion = value;
    }

    /**
     * Copies onto the target only fields that are neither null nor empty, so the target keeps its
     * own value for each blank one. For example, with only appName set here, only appInfo.appName
     * changes.
     */
    public final void mergeInto(AppInfo appInfo) {
        if (!TextUtils.isEmpty(appName)) {
            appInfo.appName = appName;
        }

        if (!TextUtils.isEmpty(appVersion)) {
            appInfo.appVersion = appVersion;
        }

        if (!TextUtils.isEmpty(appId)) {
            appInfo.appId = appId;
        }

        if (!TextUtils.isEmpty(appInstallerId)) {
            appInfo.appInstallerId = appInstallerId;
        }

    }

    @Override
    public final String toString() {
        // Null fields are still added under their keys, so all four keys reach mapToString.
        HashMap map = new HashMap();
        map.put("appName", appName);
        map.put("appVersion", appVersion);
        map.put("appId", appId);
        map.put("appInstallerId", appInstallerId);
        return AbstractInfo.mapToString(map);
    }
}
