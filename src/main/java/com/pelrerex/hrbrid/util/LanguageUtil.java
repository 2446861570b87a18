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
     * Called at app start and, when languageAssign is still empty, from network worker threads; it
     * restarts nothing, it only fills languageAssign.
     */
    public static void restartAppWhenLanguageChange(Context context) {
        languageAssign = getLanguage(context);
    }

    /**
     * The system language as "language-COUNTRY", or just "language" when no country is set.
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
