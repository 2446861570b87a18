package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 语言工具
 */
public class LanguageUtil {

    /**
     * Current language in Accept-Language form, e.g. "en-US".
     */
    public static String languageAssign;

    /**
     * Fills languageAssign from the system language; called at app start and, when languageAssign is
     * still empty, from network worker threads.
     */
    public static void initLanguage(Context context) {
        // Overwrites any earlier value, so calling it again after a system language change picks
        // up the new one.
        languageAssign = getLanguage(context);
    }

    /**
     * The system language as "language-COUNTRY", or just "language" when no country is set.
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // Language "zh" with country "CN" gives "zh-CN"; an empty country leaves just "zh".
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
