/*
 * Builds the URLs that the web pages load. getPageUrl joins a base, the page path as a hash
 * fragment, and a query. For local pages the query starts with getUrlCommParam's device and app
 * fields. checkHttpUrl and getHost inspect finished URLs.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.UrlType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtil {
    private static final String TAG = UrlUtil.class.getSimpleName();

    public static String getPageUrl(Context context, byte serverType, String url, String pagePath, String params) {
        StringBuilder sbUrl = new StringBuilder();
        switch (serverType) {
            case UrlType.LOCAL:
                // An unpacked H5 bundle on disk takes precedence over the copy shipped in the
                // APK's assets.
                boolean isExist = new File(BinatoneConfig.DIR_H5).exists();
                if (isExist) {
                    sbUrl.append("file:///" + BinatoneConfig.UN_ZIP_NAME+ "/H5/code");
                } else {
                    sbUrl.append("file:///android_asset/H5/code");
                }
                sbUrl.append(url);
                if (!TextUtils.isEmpty(pagePath) && !"/".equals(pagePath)) {
                    sbUrl.append("#");
                    sbUrl.append(pagePath);
                }
                sbUrl.append("?");
                sbUrl.append(getUrlCommParam(context));
                if (!TextUtils.isEmpty(params)) {
                    sbUrl.append("&");
                    sbUrl.append(params);
                }
                break;
            // Remote pages get no common parameters. "?" is added only when params is non-empty,
            // and a "/" pagePath is kept. Both remote types are built the same way.
            case UrlType.REMOTE_INSIDE:
                sbUrl.append(url);
                if (!TextUtils.isEmpty(pagePath)) {
                    sbUrl.append("#");
                    sbUrl.append(pagePath);
                }
                if (!TextUtils.isEmpty(params)) {
                    sbUrl.append("?");
                    sbUrl.append(params);
                }
                break;
            case UrlType.REMOTE_OUTSIDE:
                sbUrl.append(url);
                if (!TextUtils.isEmpty(pagePath)) {
                    sbUrl.append("#");
                    sbUrl.append(pagePath);
                }
                if (!TextUtils.isEmpty(params)) {
                    sbUrl.append("?");
                    sbUrl.append(params);
                }
                break;
        }
        // A serverType outside the three cases yields an empty string.
        return sbUrl.toString();
    }

    public static String getUrlCommParam(Context context) {
        // Falls back to "CN" when no country code has been saved.
        String countryCode= SPUtils.get("key_country_code", "CN");
        LogUtil.log(TAG+" getUrlCommParam keyCountryCode:"+countryCode);
        String keyLang = LanguageUtil.getLanguage(context);
        String system = "Android";
        String systemVersion = Build.VERSION.RELEASE;
        String matchineName = Build.MODEL;
        int appVersion = AppUtil.getVerCode(context);
        int browsHeight = AppUtil.getBrowsHeight(context);
        int serverType = 3;
        String showVersion = AppUtil.getVerName(context);
        // Fields are joined in a fixed order as name=value pairs separated by &, with countryCode
        // last; values are appended as they are.
        StringBuilder sb = new StringBuilder();
        sb.append("language");
        sb.append("=");
        sb.append(keyLang);

        sb.append("&");
        sb.append("system");
        sb.append("=");
        sb.append(system);

        sb.append("&");
        sb.append("systemVersion");
        sb.append("=");
        sb.append(systemVersion);

        sb.append("&");
        sb.append("matchineName");
        sb.append("=");
        sb.append(matchineName);

        sb.append("&");
        sb.append("appVersion");
        sb.append("=");
        sb.append(appVersion);

        sb.append("&");
        sb.append("browsHeight");
        sb.append("=");
        sb.append(browsHeight);

        sb.append("&");
        sb.append("serverType");
        sb.append("=");
        sb.append(serverType);

        sb.append("&");
        sb.append("showVersion");
        sb.append("=");
        sb.append(showVersion);

        sb.append("&");
        sb.append("countryCode");
        sb.append("=");
        sb.append(countryCode);

        String commParam = sb.toString();
        LogUtil.log(TAG + " getUrlCommParam:" + commParam);
        return commParam;
    }

    public static boolean checkHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"));
    }

    /**
     * Returns an empty string for a malformed URL and for a URL without a host, such as a file
     * URL.
     */
    public static String getHost(String url) {
        String host = "";
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            // malformed URL: return an empty host
        }
        return host;
    }
}
